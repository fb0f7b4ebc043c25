package R;

import com.mirafen.DataValidation;

import app.filter.DataFilter;
import app.gfx.RTree;
import app.gfx.RichTextValue;
import core.BaseSheet;
import core.JustifiedRun;
import core.LocaleInfo;
import core.ObjectRef;
import core.RangeRef3d;
import core.StringParser;
import core.TextRun;
import core.ValueFormat;
import drawing.escher.ShapeContainer;
import hyperlink.HyperlinkList;

import com.mirafen.CellException;

public class Worksheet extends BaseSheet implements ISheet {
	CellFormat[] formats;
	CellFormat[] colFormats;
	CellFormat[] auxFormats;
	int[] abs;
	int add;
	private FormulaCell replacedCell;
	public final Workbook m_book;
	int m_nState;
	ParsedEntry lastEntry;
	public boolean m_bLotusEvaluation;
	public DimensionInfo m_rowInfo;
	public DimensionInfo m_colInfo;
	public RowImpl.Array m_rows;
	public final ConditionalFormatInfo.Array m_conditionalFormatInfos;
	SheetLayout layoutInfo;
	private ObjectRef dataFilterRef;
	private final SheetViewInfoCollection sheetViewInfos;
	public final AnchorTree m_anchors;
	boolean keepReplacedCell = false;

	public int enter(FormulaArray cr, LocaleInfo ngroup, int row, int col,
			TextRun string) throws CellException {
		// The lock check runs before parsing, so entering into a locked cell fails without
		// changing anything.
		checkLocked(row, col, row, col, (short) 8);

		int bResult = 0;
		Workbook book = m_book;
		boolean bTextType = getValueFormatType(row, col) == 8;

		// Text is parsed with an extra flag (0x10000000) when the cell's value format type is 8;
		// the parsed entry is kept in lastEntry and passed back into the next parse.
		ParsedEntry entry = lastEntry = parseEntry(string, row, col, 0xc0003000 | (bTextType ? 0x10000000 : 0), lastEntry, ngroup);
		if ( isError(row, col, entry, false) )
			return 0;

		ValidationInfo vi = getTmpFormat(getCell(row, col), row, col, 0).validationInfo;

		if ( entry.isFormula() )
		{
			// A formula entry is refused when the validation has a formula rule; a non-empty
			// validation message selects the exception code.
			if ( vi.m_formula != null ){
				if ( vi.message != null && vi.message.length() != 0 )
					throw new ValidationException( ValidationException.eBadValidationRule);
				else
					throw new ValidationException( ValidationException.eNoFormulaWithRule);
			}

			bResult |= enterFormula(row, col, entry.getFormula(), entry.getValueFormatIndex());

			FormulaCell cIntoRow = m_rows.get(row).m_cells[col];

			// Text runs are cleared so rich-text runs from an earlier value do not stay on the
			// formula cell.
			cIntoRow.setTextRuns(null);
			return bResult;
		}

		boolean bCheckValidation = true;
		FormulaCell cell;

		// repeated when the user asks to retry or to accept the entry without validation
		entryLoop:
		while (true)
		{
			// Each pass starts from the previous result plus 0x40; 0x20 is added when the format
			// changes.
			int bChanged = bResult | 0x40;

			DataValidation validation = getValidation(row, col);
			// keepReplacedCell is true only while newCell runs, and only when a validation
			// applies. The replaced cell is taken into oldCell and cleared, so it can be put back
			// if the entry is rejected.
			boolean bHasValidation = keepReplacedCell = validation != null;
			cell = newCell(row, col, true, true, true);
			FormulaCell oldCell = replacedCell;
			replacedCell = null;
			keepReplacedCell = false;
			// The value format is read before moveValue so it can be compared with the format the
			// parser proposes.
			ValueFormat originalValueFormat = cell.m_format.m_valueFormat;
			entry.moveValue(cell);

			if ( entry.isWordWrap() ){
				CellFormat fmt = (CellFormat) cell.m_format.clone(m_book.getNullCopyInfo());
				fmt.m_bWrap = true;
				cell.m_format = book.newFormat(fmt);
				bChanged |= 0x20;
			}
			else {
				short valueFormatIndex = entry.getValueFormatIndex();
				if ( valueFormatIndex >= 0 ) {
					ValueFormat newFormat = book.getValueFormat(valueFormatIndex);
					// The format is switched only when its type differs. A cell whose current type
					// is 1 keeps its value format.
					if ( newFormat != originalValueFormat && newFormat.getType() != originalValueFormat.getType() && originalValueFormat.getType() != 1 ){
						setValFormat( new CellArea(row, col, row, col), newFormat);
						bChanged |= 0x20;
					}
				}
			}

			bResult = bChanged | cell.set123Prefix(entry.is123Prefix());

			// The loop ends without a check when the user chose to accept without validation, when
			// no rule applies, or when there is no rule formula and the validation is not eUser.
			if ( !bCheckValidation || !bHasValidation || vi.m_formula == null && validation.getType() != DataValidation.eUser )
				break;

			if ( validation.getType() == DataValidation.eUser )
			{
				String sValid = validation.getFormula1();
				try {
					// Formula1 is first resolved as a region. Its values are read from the first
					// area only, on the region's own sheet if it names one. For example, a row
					// holding "x" and "y" gives " ;x;y;", which splits into " ", "x" and "y".
					DatabaseRegion rgn = book.getRegion(sValid, getSheetNumber(), 0, 0, book.getGroup().getBasicLocaleInfo());
					if ( rgn.getAreaCount() != 0 ){
						Worksheet pOrigSheet;

						if ( rgn.m_sheet != null )
							pOrigSheet = rgn.m_sheet;
						else
							pOrigSheet = this;

						CellArea area = rgn.getArea(0);
						int r0 = area.getRow1(), r1 = area.getRow2(), c0 = area.getCol1(), c1 = area.getCol2();
						int t = r0;
						sValid = " ;";
						while (t <= r1) {
							for (int i = c0; i <= c1; sValid+=pOrigSheet.getText(t, i)+";", i++);
							t++;
						}
					}

				} catch ( CellException E )
				{
					// If Formula1 is not a region, it is treated as a literal list: quotes, NULs
					// and commas all act as separators.
					sValid = sValid.replaceAll("\"", ";").replaceAll("\0", ";").replaceAll(",", ";");
				}
				String[] tmp = sValid.split(";");
				String enterText = string.toString();
				boolean bMatched = false;

				for ( int i = 0; i < tmp.length; i++ ) {
					// List entries match without regard to case.
					if ( tmp[i].equalsIgnoreCase(enterText) ) {
						bMatched = true;
						break;
					}
				}
				if ( bMatched ) break entryLoop;

				// restore the previous cell before asking the user
				RowImpl row0 = getRow(row);
				// The previous cell is restored before the prompt, so the sheet keeps its old
				// value while the user decides and after a rejection.
				row0.clear(col);
				row0.setCell(col, oldCell);
				TextRun msgText = new TextRun( validation.getErrorBoxText() );
				short ret = book.promptInvalidData(this, row, col, (short) 1, string, msgText);
				// Results 0 and 1 reject with the error box text. Result 2 re-enters without
				// checking. Result 3 re-enters and checks again. Any other result leaves the loop
				// with the previous cell restored.
				switch ( ret )
				{
				case 0:
				case 1:
					{
						String[] sParam = {validation.getErrorBoxText(), validation.getErrorBoxTitle()};

						throw new CellException( sParam[0], sParam[1]);
					}
				case 2:
					bCheckValidation = false;
					continue;
				case 3:
					continue;
				default:
					break;
				}
				break;
			}

			TextRun msgText = new TextRun( vi.message );
			// The rule is evaluated with the new cell in place. A text result becomes the message
			// and counts as a failure. Otherwise the entry passes only when the result is true.
			EvalResult pResult = book.getCalcEngine().evaluate(vi.m_formula, this, row, col, true);
			boolean bOk = false;
			if ( pResult.isText() ) {
				pResult.getText(msgText);
			}else
				bOk = pResult.isTrue();
			if ( bOk ) break;

			RowImpl row0 = getRow(row);

			row0.clear(col);
			row0.setCell(col, oldCell);

			// A copy of the entry is taken before the prompt. If the entry changed during the
			// prompt, that copy is reparsed, with the 0x80000000 flag instead of the first pass's
			// flags, and used on the next pass.
			RichTextValue oRichTextValue = new RichTextValue(string, RichTextValue.getTextRuns(string));

			short ret = book.promptInvalidData(this, row, col, (short) 1, string, msgText);

			// the user may have edited the entry in the prompt
			if ( !oRichTextValue.equals(string) ){
				string = oRichTextValue;
				entry = lastEntry = parseEntry(oRichTextValue, row, col, 0x80000000 | (bTextType ? 0x10000000 : 0), lastEntry, ngroup);
			}
			switch ( ret )
			{
			case 0:
				break;
			case 1:
				// An empty message is replaced by a resource string built from the rule's formula
				// text.
				if ( msgText.getLength() == 0 ){
					msgText.init(ResourceLoader.getResources(getBook().getGroup(), ngroup.m_lcidUI)
							.formatString(1073741857, vi.getFormulaText(m_book, row, col, m_book.getGroup().getBasicLocaleInfo())));
				}
				break;
			case 2:
				bCheckValidation = false;
				continue;
			case 3:
				continue;
			default:
				break entryLoop;
			}
			// A non-empty validation message is thrown as a CellException with the error box
			// title. Otherwise a bare ValidationException is thrown.
			if ( vi.message != null && vi.message.length() != 0 )
				throw new CellException( msgText.toString(), validation.getErrorBoxTitle());
			else
				throw new ValidationException();
		}

		// Precision-as-displayed is applied after the value is stored, and the result reports the
		// change with 0x20.
		if ( m_book.isPrecisionAsDisplayed() ){
			cell.m_format.m_valueFormat.setPrecisionAsDisplayed( m_book.m_precisionInfo, cell);
			bResult |= 0x20;
		}
		return bResult;
	}

	public void enterArrayFormula(FormulaArray cr, int row1, int col1, int row2, int col2, TextRun string) throws CellException {
		StringParser parser = getGroup().getStringParser(string);
		// an array formula has to start with '='
		if ( parser.clipChar((short) 61) ) {
			setArrayFormula(row1, col1, row2, col2, parser, m_book.getGroup().getBasicLocaleInfo());
		}
		// The parser is released whether or not the text starts with '='.
		getGroup().release(parser);
	}

	public void getActiveRange(CellArea area) {
		computeActiveRange(area, false);
	}

	private void computeActiveRange(CellArea area, boolean bUsedCells) {
		// The area starts inverted at the grid size (1048576 rows by 16384 columns), so the first
		// union or smaller index replaces it.
		final int R = 1048576;
		final int C = 16384;
        area.set( R, C, -1, -1);

        RTree.Iterator iter = m_anchors.getIterator();
        while (iter.next())
        {
        	RangeAnchor anchor = (RangeAnchor)iter.get();
        	// Only anchors whose type occupies cells widen the area.
        	if ( anchor.getType().isCellOccupant() )
	            area.union( anchor.getRow1(), anchor.getCol1(), anchor.getRow2(), anchor.getCol2() );
         }
        iter.release();
        RowImpl row;
        int col1, col2;
        int lastRow = getRow2();
        if (lastRow >= 0)
        {
	        for (int currentRow = getRow1(); currentRow <= lastRow; ++currentRow)
	        {
	            row = m_rows.get( currentRow);
	            if (row != null)
	            {
	            	// bUsedCells selects the first and last used cells instead of the stored cell
	            	// bounds. Rows with no cells (-1) are skipped.
	            	if (!bUsedCells)
	            	{
	            		col2 = row.getCell2();
	            		if (col2 == -1)
	            			continue;
	            		col1 = row.getCell1();
	            	}
	            	else
	            	{
	            		col2 = row.getLastUsedCell();
	            		if (col2 == -1)
	            			continue;
	            		col1 = row.getFirstUsedCell();
	            	}
	                if (col1 < area.getCol1() )
	                    area.setCol1(col1);
	                if (col2 > area.getCol2() )
	                    area.setCol2(col2);
	                if (currentRow < area.getRow1())
	                    area.setRow1(currentRow);
	                if (currentRow > area.getRow2())
	                    area.setRow2(currentRow);
	            }
	        }
        }

        // If nothing widened the columns, the result is (-1,-1,-1,-1). For example, cells in
        // columns 1 to 3 on rows 2 and 5 give (2,1)-(5,3).
        if (area.getCol1() > area.getCol2() )
            area.set(-1, -1, -1, -1);
	}

	public FormulaCell getCell(int row, int column) {
	     // Returns null when the row is missing or either index is past the stored size. Negative
	     // indices are not checked.
	     return (row < m_rows.getSize()) &&
	    		(m_rows.get(row)!= null) &&
	            (column < m_rows.get(row).getSize()) ? m_rows.get(row).m_cells[column] : null;
	}

	 public void getCellText( int row, int column, boolean bDisplayBracesOnArray, TextRun cString )  {
		 boolean bOld;

		 // Lotus evaluation is switched off while the text is built and restored at the end.
		 bOld = m_bLotusEvaluation;
		 m_bLotusEvaluation = false;
		 CellFormat	pFormat;
		 FormulaCell pCell = getCell(row, column);
		 cString.clear();
		 if ( pCell != null ){
			 pFormat = pCell.m_format;
			 // A hidden cell on a protected sheet yields empty text.
			 if ( !pFormat.m_bHidden || !isProtected() ) {
				if ( pCell.isFormula() == true ) {
				 	cString.append('=');
				 	cString.append(unparse(pCell,row,column,m_book.getGroup().getBasicLocaleInfo()));
				 	// array formulas are shown in braces
				 	if ( bDisplayBracesOnArray && pCell.isArrayFormula() ) {
				 		cString.insert('{', 0);
				 		cString.append('}');
				 	}
				}else
					if ( pCell.isText() == true ) {
						if ( pFormat.hasQuotePrefix() ) cString.append('\'');
						cString.append(pCell.m_text);
					}else {
				        if( pCell.isNumber() ) {
					    	    ValueFormat val = pFormat.m_valueFormat;
					    	    if( val.isDateOrTime() ) {
					    	    	JustifiedRun pFormatted = new JustifiedRun();
					    	    	pFormatted.setAllYearsYYYY();
					    	    	double dDate = pCell.m_nNumber;

					    	    	// A date is shown in value format 14 and a time in the
					    	    	// locale's preferred time format. Both parts are joined by a
					    	    	// space.
					    	    	if ( RangeRef3d.hasDisplayableDateComponent(dDate)) {
					    	    		m_book.getValueFormat(14).format(getGroup(), pCell, pFormatted);
					            		cString.append(pFormatted);
					    	    	}
					    			if ( val.isTime() || RangeRef3d.hasValidTimeComponent(dDate) ) {
					    				m_book.getValueFormat(m_book.getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(true))
					    						.format(getGroup(), pCell, pFormatted);
					    				if ( cString.getLength() != 0 ) cString.append(' ');
					            		cString.append(pFormatted);
					    			}
					    	    }else
					    	    	if ( val.getType() == 5 ){
						    	    	// The percent value is multiplied by 100, so 0.25 becomes
						    	    	// "25%".
						    	    	getGroup().append(pCell.m_nNumber * 100.0, cString, getGroup().getBasicLocaleInfo().m_ctDecimalSeparator);
						    	    	cString.append('%');
						    	    }
				        }
					    // If nothing else produced text, the cell's own text is used.
					    if ( cString.getLength() == 0 )
					            pCell.getText(cString, getGroup());
					}
			 	}
			}
		 m_bLotusEvaluation = bOld;
	}

	// Returns the range as tab separated text for the clipboard
	public String getClipText(int firstRow, int firstCol, int lastRow, int lastCol, boolean bFormulas) {
		String clip;
		TextRun sString = new TextRun(256);

		try{
			writeTabbedText(firstRow, firstCol, lastRow, lastCol, bFormulas, null, sString, (short)1200);
		}catch(Exception e){

		}
		int length = sString.length();
		// A single-row copy drops its trailing newline; multi-row text keeps it.
		if(firstRow == lastRow && length > 0 && sString.charAt(length -1 )=='\n'){
			sString.deleteLastChar();
		}
		clip = sString.toString();
		return clip;
	}

	public DataFilter getDataFilter() {
			return (DataFilter) dataFilterRef.getObject();
	}

	public boolean hasDataFilter() {
		return dataFilterRef.hasObject();
	}

	 public int getDefaultCharWidth(SheetView sheetView){
	  		return new TextMetrics( 3, this, sheetView, sheetView, false, m_book.getTextLayout()).m_nCharWidth;
	}

	public void getFormattedText(int row, int col, boolean recalc,
			JustifiedRun val) {
		val.clear();
		FormulaCell cell =  getCell(row, col);
		if(cell!=null){
			if(recalc&&cell.isFormula()){
				m_book.checkRecalc(true);
			}
			cell.getFormattedText(val, getGroup());
		}

	}

	public String getFormula(int row, int col, LocaleInfo parseLCID) {
		FormulaCell pCell = getCell(row, col);
		if (pCell!=null&&pCell.isFormula()) {
			return unparse(pCell, row, col, parseLCID).toString();
		}
		return "";
	}

	public int getHeaderHeight() {
		return m_rowInfo.getHeaderSize();
	}

	public int getHeaderWidth() {
		return m_colInfo.getHeaderSize();
	}

	public String getHyperlinkText(int row, int col) throws CellException {
		FormulaCell cell = getCell(row, col);
		if (cell != null && cell.isFormula()) {
			Formula f = cell.getFormula();
			if (f != null && f.isHyperlink()) {
				EvalResult pResult;
				TextRun result;

				pResult = m_book.getCalcEngine().evaluate(f, this, row, col,
						false, true);
				result = new TextRun();
				pResult.getText(result);

				return result.toString();
			}
		}

		// Without a hyperlink formula, exactly one hyperlink must cover the cell; otherwise
		// throwBadArgument is called.
		HyperlinkList links = getHyperlinks(row, col, row, col);
		if (links != null && links.getHyperlinkCount() == 1)
			return links.getHyperlink(0).getQualifiedLink();

		throwBadArgument();

		return null;
	}

	public String getHyperlinkToolTipText(int row, int col)
			throws CellException {
		FormulaCell cell = getCell(row, col);
		if (cell != null && cell.isFormula()) {
			Formula f = cell.getFormula();
			if (f != null && f.isHyperlink()) {
				EvalResult pResult;

				TextRun result;

				pResult = m_book.getCalcEngine().evaluate(f, this, row, col,
						false, true);
				result = new TextRun();
				pResult.getText(result);

				return result.toString();
			}
		}

		HyperlinkList links = getHyperlinks(row, col, row, col);
		if (links != null && links.getHyperlinkCount() == 1)
			return links.getHyperlink(0).getToolTipText();

		throwBadArgument();

		return null;
	}

	public int getHyperlinkType(int row, int col) throws CellException {
		FormulaCell cell = getCell(row, col);
		if (cell != null && cell.isFormula()) {
			Formula f = cell.getFormula();
			if (f != null && f.isHyperlink()) {
				// -1 marks a hyperlink given by a formula.
				return -1;
			}
		}

		HyperlinkList links = getHyperlinks(row, col, row, col);
		if (links != null && links.getHyperlinkCount() == 1)
			return links.getHyperlink(0).getQualifiedType();

		throwBadArgument();

		return -1;
	}

	public void getLock() {
		m_book.getLock();
	}

	public boolean getLogical(int row, int col, boolean recalc) {
		FormulaCell cell = getCell(row, col);
		boolean val = false;
		if (cell != null) {
			if (recalc && cell.isFormula()) {
				m_book.checkRecalc(true);
			}
			val = cell.getLogical(getGroup());
		}
		return val;

	}

	// Moves the cell r to the next edge in the direction specified
	// (0 = left, 1 = right, 2 = up, 3 = down)
    public void getNextEdge( short wDir, CellRef r)
    {
     	int rowCount = m_rows.getSize();
     	int row = r.getRow();
     	int column = r.getCol();
     	int rowStep = 0;
     	int colStep = 0;
	    switch ( wDir ){
	    case 0:
	        colStep = -1;
	        break;
	    case 1:
	        colStep = 1;
	        break;
	    case 2:
	        rowStep = -1;
	        break;
	   	case 3:
	        rowStep = 1;
	        break;
	   	default:
	   		break;
	    }

	    boolean bOccupied = isCellOccupied( row, column );
	    int newRow = row + rowStep;
	    int newCol = column + colStep;
	    search: {
		    // Indices are kept within 0..1048575 rows and 0..16383 columns; the result is clamped
		    // to that grid.
		    if ( newRow >= 0 && newRow <= 1048575 && newCol >= 0 && newCol <= 16383 ) {
		       	if ( !isCellOccupied(newRow, newCol) ) {
		       		// skip empty cells up to the next occupied one
		       		while (true) {
		       			newRow += rowStep;
		       			newCol += colStep;
		       			if ( newRow < 0 || newRow > 1048575 || newCol < 0 || newCol > 16383 || isCellOccupied(newRow, newCol) )
		       				break search;
		       			// no rows are stored past rowCount
		       			if ( newRow >= rowCount && rowStep != 0 )
		       				newRow = rowStep >= 0 ? 1048575 : rowCount;
		       		}
		       	}

		    	if ( bOccupied ) {
		    		// go to the last occupied cell of the block
		    		while (true) {
		    			newRow += rowStep;
		    			newCol += colStep;
		    			if ( newRow < 0 || newRow > 1048575 || newCol < 0 || newCol > 16383 || !isCellOccupied(newRow, newCol) )
		    				break;
		    			if ( newRow >= rowCount && rowStep != 0 )
		    				newRow = rowStep >= 0 ? 1048575 : rowCount;
		    		}
		    		// The step back leaves the cell on the last occupied cell of the block rather
		    		// than the first empty one.
		    		newRow -= rowStep;
		    		newCol -= colStep;
		    	}
		    }
	    }
		r.set( newRow < 0 ? 0 : newRow > 1048575 ? 1048575 : newRow, newCol < 0 ? 0 : newCol > 16383 ? 16383 : newCol);
	}

	public final int getRowCount(){
		return m_rows.getSize();
	}

	public double getNumber(int row, int col, boolean recalc) {
		FormulaCell cell = getCell(row, col);
		double val = 0.0;
		if (cell != null) {
			if (recalc && cell.isFormula()) {
				m_book.checkRecalc(true);
			}

			val = cell.getNumber(getGroup());

		}

		return val;

	}

	public void setDefinedNameForFilter(int nBuiltInType, Formula f)
			throws CellException {
		// Built-in type 13 passes true as the last flag.
		m_book.setDefinedName(this, f, DefinedName.getBuiltInName(nBuiltInType), false, nBuiltInType == 13);

	}

	 public void setDefinedNameForFilter(int nBuiltInType, String sFormula)  throws CellException {
		Formula f = m_book.getCalcEngine().parse(sFormula, m_book, this, 0, 0, 1085440, null, getGroup().getBasicLocaleInfo(536870912));
			setDefinedNameForFilter(nBuiltInType, f);
	}

	private void getBuiltInNameRegion(DatabaseRegion rgnDest, int nBuiltInType) {
		DefinedName pDefinedName_ = m_book.findBestDefinedName(DefinedName.getBuiltInName(nBuiltInType),
				this);
		if (pDefinedName_ == null)
			rgnDest.clear();
		else
			pDefinedName_.getRegion(this, rgnDest);

	}

	public void getCriteriaRegion(DatabaseRegion rgnDest_) {
		getBuiltInNameRegion(rgnDest_, 5);

	}

	public void getExtractRegion(DatabaseRegion rgnDest_) {
		getBuiltInNameRegion(rgnDest_, 3);

	}

	 public Formula getDatabaseFormula()
	    {
	        Formula p = null;
			DefinedName pDefinedName_ = m_book.findBestDefinedName(DefinedName.getBuiltInName(13),this);
		    if ( null != pDefinedName_)
		        p= pDefinedName_.m_formula;
	        return p;
	    }

	public void getDatabaseRegion(DatabaseRegion rgnDest_) {
		getBuiltInNameRegion(rgnDest_, 13);

	}

	public SheetLayout getPrintInfo() {
		return layoutInfo;
	}

	public void getPrintRegion(DatabaseRegion rgnDest) {
		getPrintRegion(rgnDest, false);
	}

	public void getPrintRegion(DatabaseRegion rgnDest, boolean bIncludeScratch) {
	  if (!bIncludeScratch)
	   getPrintRegionFromName(rgnDest);

	   // Get print region from defined name area_
	 getPrintRegionFromName(rgnDest);
	  // Without a print-area name, the active range is used, extended to the bottom-right of every
	  // drawing anchor and started at (0,0). For example, cells up to (9,4) and a shape ending at
	  // (20,2) give (0,0)-(20,4).
	  if (rgnDest.getAreaCount() == 0) // default print area
	  {
	   // print current area
	   CellArea useractive = new CellArea();
	   getActiveRange(useractive);

	   // Shapes are not cell bounded. But if we are printing the
	   // whole sheet, their location should matter

	   // Need to init extra area with actual rows (drawing overflows)
	   CellArea drawractive = new CellArea();
	   if (hasDrawing())
	   {
	     ShapeContainer pRootDrawContainer = getDrawingImpl();
	     for (int s = 0; s<pRootDrawContainer.getShapeCount(); s++)
	     {
	      AnchoredObject anchor = (AnchoredObject)
	       pRootDrawContainer.getShapeImpl(s).getClientAnchorReadOnly();

	      if ( anchor.getRow2() > drawractive.getRow2() )
	       drawractive.setRow2( anchor.getRow2());
	      if ( anchor.getCol2() > drawractive.getCol2() )
	       drawractive.setCol2( anchor.getCol2());
	     }
	    }

	    // Need to tie up drawactive with the main active area.
	    if (!drawractive.isInvalid())
	    {
	     // If useractive is invalid input just the drawing
	     if (useractive.isInvalid())
	      useractive.copy(drawractive);
	     else
	     {
	      if ( drawractive.getRow2() > useractive.getRow2() )
	       useractive.setRow2(drawractive.getRow2());
	      if ( drawractive.getCol2() > useractive.getCol2() )
	       useractive.setCol2(drawractive.getCol2());
	     }
	    }

	    // Need to make sure we start from [0,0]
	    if (!useractive.isInvalid())
	    {
	     useractive.setCol1(0);
	     useractive.setRow1(0);
	     rgnDest.add(useractive);
	    }
	   }
    }

	public void getPrintRegionFromName(DatabaseRegion rgnDest) {
		DefinedName pDefinedName_ = m_book.findBestDefinedName(DefinedName.getBuiltInName(6),
				this);
		if ( null != pDefinedName_ )
		    pDefinedName_.getRegion(this, rgnDest);
		else
			rgnDest.clear();

	}

	public void getPrintTitles(DatabaseRegion rgnDest_) {

		DefinedName pDefinedName_ = m_book.findBestDefinedName(DefinedName.getBuiltInName(7),
				this);
		if (null != pDefinedName_)
			pDefinedName_.getRegion(this, rgnDest_);
		else
			rgnDest_.clear();
	}

	public final RowImpl getRow( int nRow ) {
		return nRow >= getRowCount() ? null : m_rows.get( nRow );
	}

	public final int getRow1(){
            return m_rows.getFirst();
    	}

	public final int getRow2(){
            // Returns -1 when no rows are stored.
            return m_rows.getSize()-1;
    	}

	public SheetView getHeadlessSheetViewInfo(){
		return sheetViewInfos.getFirst();
	}

	public void getText(int row, int col, boolean recalc, TextRun val) {
		val.clear();
		FormulaCell cell = getCell(row, col);
		if (cell != null) {
			if (recalc && cell.isFormula()) {
				m_book.checkRecalc(true);
			}
			cell.getText(val, getGroup());

		}
	}

	// Combines the row and column formats; a mixed result is cached in slot sz
	public CellFormat getTmpFormat(int row, int column, int sz) {
		CellFormat rowFmt, colFmt, fmt;
	    rowFmt = m_rowInfo.getInfo(row).getFormat();
	    colFmt = m_colInfo.getInfo(column).getFormat();
	    // Column format takes precedence: the column format is copied and the row format merged
	    // in. The merged object in formats[sz] is reused for each slot, so a later call with the
	    // same sz overwrites it.
	    if ( colFmt != m_book.getDefaultFormat() ){
		    if ( rowFmt == m_book.getDefaultFormat() || rowFmt == colFmt ) {
		    	fmt = colFmt;
		    }else {
		    	fmt = formats[sz];
		    	// The cache is checked by object identity of both source formats.
		    	if ( auxFormats[sz] != colFmt || colFormats[sz] != rowFmt ) {
		    		auxFormats[sz] = colFmt;
		    		fmt.copy(colFmt, m_book.getNullCopyInfo());
		    		colFormats[sz] = rowFmt;
		    		fmt.merge(rowFmt);
		    		// The merged format is marked neither shared nor registered.
		    		fmt.m_bShared = false;
		    		fmt.m_bRegistered = false;
		    	}
		    }
	    }else {
	    	fmt = rowFmt;
	    }

	    return fmt;
	}

    CellFormat applyConditionalFormats( FormulaCell pCell, int row, int col, CellFormat pFormat_ )
    {
        CellFormat cformat;

    	int size = getConditionalFormatInfoCount();
    	cformat = pFormat_;
        if ( row == 18 && col == 8 ) {
        	// no net effect
        	row ++;
        	row --;
        }
        infos:
    	while ( size-- > 0 ) {
    		ConditionalFormatInfo conditionalFormatInfo = m_conditionalFormatInfos.get(size);
    		if ( !conditionalFormatInfo.mayContain(row, col) )
    			continue;
    		int size2 = conditionalFormatInfo.getAreaCount();
    		do {
    			if ( size2-- <= 0 )
    				continue infos;
    		} while ( !conditionalFormatInfo.getArea(size2).contains(row, col) );
    		for ( int i = 0, count = conditionalFormatInfo.getConditionalFormatCount(); i < count; ++i ){
    			ConditionalFormat conditionalFormat = conditionalFormatInfo.getConditionalFormat(i);
                if ( conditionalFormat.isSatisfied(pCell, row, col ) ){
                	try {
                        // The first satisfied condition of the first matching info wins. It is
                        // applied to a clone, so pFormat_ itself is not changed.
                        cformat = (CellFormat)pFormat_.clone(m_book.getNullCopyInfo());
                    	conditionalFormat.addToFormat(cformat);
                    	return cformat;
                	} catch (Throwable e) {
                		break;
                	}
                }
    		}
    	}

    	return cformat;
    }

    // does not check the row index
    public final RowImpl getUncheckedRow(int row)
    {
        return m_rows.get( row);
    }

}
