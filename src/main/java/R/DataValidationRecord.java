package R;

import java.io.IOException;

import common.FormulaException;
import model.RecordReader;
import model.RecordWriter;

/**
 * Reads and writes a record made of an options word and four ints. ParseStructure and
 * InfillInternalData must keep the same field order.
 */
public class DataValidationRecord {

	private boolean ignoreBlank;
	private boolean showErrorBox;
	private boolean promptBoxVisible;
	private int promptBoxHPos;
	private int promptBoxVPos;
	/**
	 * Stays -1 unless a record has been parsed, since it has no setter.
	 */
	private int listIndex = -1;
	private int dvNumber;
	private short options;

	public void InfillInternalData(RecordWriter recordOutput) throws Exception {
		recordOutput.start(434);

		// Bits are only ORed in here. A bit already in options stays set even when the matching
		// boolean is false, unless its setter cleared it.
		if (promptBoxVisible)
			options = (short) (options | 0x0001);

		if (showErrorBox)
			options = (short) (options | 0x0002);

		if (ignoreBlank)
			options = (short) (options | 0x0004);

		recordOutput.putShort(options);
		recordOutput.putInt(promptBoxHPos);
		recordOutput.putInt(promptBoxVPos);
		recordOutput.putInt(listIndex);
		recordOutput.putInt(dvNumber);
		recordOutput.write();
	}

	public void ParseStructure(RecordReader recordInput) throws IOException, FormulaException {
		// The whole word is kept, so bits above the lowest three survive a read followed by a
		// write.
		options = recordInput.getShort();
		promptBoxVisible = (options & 0x0001) != 0;
		showErrorBox = (options & 0x0002) != 0;
		ignoreBlank = (options & 0x0004) != 0;

		promptBoxHPos = recordInput.getInt();
		promptBoxVPos = recordInput.getInt();
		listIndex = recordInput.getInt();
		dvNumber = recordInput.getInt();
	}

	/**
	 * @param promptBoxVisible
	 *            the promptBoxVisible to set
	 */
	public void setPromtBoxVisible(boolean promptBoxVisible) {
		this.promptBoxVisible = promptBoxVisible;
		if (!promptBoxVisible)
			options = (short) (options & ~0x0001);
	}

	/**
	 * @param promptBoxHPos
	 *            the promptBoxHPos to set
	 */
	public void setPromtBoxHPos(int promptBoxHPos) {
		this.promptBoxHPos = promptBoxHPos;
	}

	/**
	 * @param promptBoxVPos
	 *            the promptBoxVPos to set
	 */
	public void setPromtBoxVPos(int promptBoxVPos) {
		this.promptBoxVPos = promptBoxVPos;
	}

	/**
	 * @param dvNumber
	 *            the dvNumber to set
	 */
	public void setDVNumber(int dvNumber) {
		this.dvNumber = dvNumber;
	}

	/**
	 * @param options
	 *            the option flags to set
	 */
	public void setOptions(short options) {
		this.options = options;
	}
}
