/*
 * Parses Escher-format binary drawing records from byte arrays that may arrive in chunks, with the
 * listener supplying each further chunk on demand. Every record starts with an 8-byte header that
 * hasNextRecord reads. pushLimit and popLimit bound each container so nested readers stop at its
 * end. read must run first to fill the drawing group m_dgg. readDrawing then builds a drawing and
 * its shape tree, using m_dg, m_spgr and m_sp as the current drawing, parent group and shape.
 * readSelection needs a drawing already read into m_dg, and readGelFrame parses a single property
 * record. Client-specific records are handed to the listener.
 */
package drawing.escher;

import core.ArrayUtil;
import base.DataReader;
import base.FormatException;
import base.Guid;
import core.TextRun;

import app.gfx.Rect;

import host.HostClient;
import image.ImageFormat;
import io.Buffers;

import java.nio.ByteBuffer;

public class EscherRecordReader extends ArrayUtil implements DataReader, EscherReader, RecoveryContext
{
	/**
	 * Drawing group filled by read and shared with every drawing read afterwards; it is also
	 * copied into child readers.
	 */
	public DrawingGroup m_dgg;
	public ShapeContainer m_dg;
	public ShapeImpl m_sp;
	public GroupShape m_spgr;

	/**
	 * Current chunk of input; offsets below are indexes into it, and limits are rebased on each
	 * refill.
	 */
	byte[] buffer;
	int startOffset, endOffset;
	/**
	 * position is the read cursor, recordEnd the end of the current record, and limit the end of
	 * the enclosing container. consumedBefore totals the bytes of earlier chunks, so a limit saved
	 * by pushLimit stays valid across refills.
	 */
	int position, recordEnd, limit, consumedBefore;
	int recVer, recInstance;
	short recType;
	int recLen;
	ReaderClient listener;
	public Object m_context;

	public EscherRecordReader(ReaderClient listener)
	{
		this.listener = listener;
	}

	/**
	 * Shares the parent's drawing group, so readDrawing can be called on this reader without
	 * calling read first.
	 */
	public EscherRecordReader(EscherRecordReader parent, ReaderClient listener)
	{
		m_dgg = parent.m_dgg;
		this.listener = listener;
	}

	public void read(DrawingGroup dgg, Object context, byte[] a, int ofs, int len) throws Exception
	{
		try
		{
			// The group is read only once per reader; a second call fails.
			if(m_dgg != null)
				throwInvalid();

			initBuffer(context, a, ofs, len);

			m_dgg = dgg;
			// The top-level record must have type -4096 (0xF000 read as a signed short).
			if(hasNextRecord() && recType == -4096)
				readDggContainer();
			else
				throwInvalid();
		}
		catch(Exception x)
		{
			// Clearing the group after a failure lets a later read try again.
			m_dgg = null;
			throw x;
		}

		clearBuffer();
	}

	public ShapeContainer readDrawing(Object context, DrawingFactory drawingFactory, byte[] a, int ofs, int len) throws Exception
	{
		ShapeContainer dg;

		try
		{
			// A drawing can only be read after its drawing group.
			if(m_dgg == null)
				throwInvalid();

			initBuffer(context, a, ofs, len);

			if(!hasNextRecord() || recType != -4094)
				throwInvalid();
			dg = readDrawingContainer(drawingFactory);
		}
		catch(Exception x)
		{
			m_dg = null;
			throw x;
		}

		clearBuffer();
		return dg;
	}

	public void readGelFrame(GelFrame gelFrame, Object context, byte[] a, int ofs, int len) throws Exception
	{
		initBuffer(context, a, ofs, len);
		// hasNextRecord reads the header and overwrites this value.
		recVer = 15;
		if(hasNextRecord())
		{
			limit = recordEnd; // confine reads to this record
			switch(recType)
			{
			case -4085: // msofbtOPT
				gelFrame.readProperties(Buffers.wrap(readRecordBytes()), m_dgg, recInstance);
				break;
			}
		}

		clearBuffer();
	}

	public void readSelection(Selection selection, Object context, byte[] a, int ofs, int len) throws Exception
	{
		// The selection is emptied first, so it stays empty when no drawing has been read or the
		// record is missing.
		selection.m_nType = 0;
		selection.m_primary = null;
		selection.m_shapes.clear();
		selection.m_bChanged = true;

		if(m_dg == null)
			return;

		initBuffer(context, a, ofs, len);
		if(hasNextRecord())
		{
			limit = recordEnd; // confine reads to this record
			switch(recType)
			{
			case -3815: // msofbtSelection
				// Layout: count of selected ids, selection type in the low 16 bits, primary shape
				// id, then that many shape ids. Ids that resolve to no shape are dropped.
				int nGrouped = readInt();
				selection.m_nType = (short)(readInt() & 0xFFFF);
				selection.m_primary = m_dg.findShape(m_dg.lookupSpid(readInt(), this));
				for(int i = 0; i < nGrouped; i++)
				{
					ShapeImpl sp = m_dg.findShape(m_dg.lookupSpid(readInt(), this));
					if(sp != null)
						selection.m_shapes.add(sp);
				}
				// no primary shape given: use the first selected one
				if(selection.m_primary == null && selection.m_shapes.getSize() > 0)
					selection.m_primary = (ShapeImpl)selection.m_shapes.getObject(0);
				break;

			default:
				break;
			}
		}

		clearBuffer();
	}

	protected void initBuffer(Object context, byte[] a, int ofs, int len) throws Exception
	{
		m_context = context;
		buffer = a;
		// Setting recordEnd to the start makes the first hasNextRecord read a header at ofs. A
		// limit of Integer.MAX_VALUE means there is no enclosing container at top level.
		startOffset = position = recordEnd = ofs;
		endOffset = ofs + len;
		limit = Integer.MAX_VALUE;
		consumedBefore = 0;
	}

	protected void refill() throws Exception
	{
		if(listener == null)
			throwInvalid();

		// Example: chunks start at 0 and end at 4096, and recordEnd is 5000; after the refill
		// recordEnd is 904 and consumedBefore is 4096, and limit shifts by the same amount.
		int nConsumed = endOffset - startOffset;
		recordEnd -= nConsumed;
		limit -= nConsumed;
		consumedBefore += nConsumed;

		// The next chunk starts again at startOffset, so all offsets are rebased by the consumed amount.
		endOffset = listener.getMoreBytes(m_context);
		// buffer is not replaced, so the listener's new bytes are read from the same array.
		position = startOffset;
	}

	protected void clearBuffer() throws Exception
	{
		buffer = null; endOffset = 0;
		m_context = null;
	}

	boolean hasNextRecord() throws Exception
	{
		// Move to the end of the current record, refilling until it lies inside the buffer.
		while(recordEnd > endOffset)
			refill();

		position = recordEnd;
		// Reaching the container end exactly means no more records; a header that would cross it
		// is malformed.
		if(recordEnd == limit)
			return false;

		if((recordEnd += 8) > limit)
			throwInvalid();

		readRecordHeader();
		if(recLen < 0)
			throwInvalid();
		// Any unread part of this record is skipped by the next call, which jumps to recordEnd.
		recordEnd = position + recLen;
		return true;
	}

	final void readRecordHeader() throws Exception
	{
		// read record header
		short recVerInstance = readShort();
		// The first 16-bit word holds the version in its low 4 bits and the instance in the upper
		// 12. Example: 0x0032 gives version 2 and instance 3.
		recVer = recVerInstance & 0x0F;
		recInstance = (recVerInstance & 0xFFF0) >>> 4;
		recType = readShort();
		recLen = readInt();
	}

	/**
	 * Enters the current record as a container: its end becomes the limit, and recordEnd moves
	 * back to its data start so the next header read is its first child. The old limit is returned
	 * in absolute terms, because refills inside the container rebase the relative value.
	 */
	final int pushLimit() throws Exception // push limit for current record
	{
		int oldLimit = limit + consumedBefore;
		limit = recordEnd;
		recordEnd = position;
		return oldLimit;
	}

	final void popLimit(int oldLimit) throws Exception // restores the limit saved by pushLimit()
	{
		// Refills until the container end is in the buffer. The cursor then moves there, so the
		// outer loop resumes after the container. Example: a saved 14096 with consumedBefore now
		// 8192 restores limit 5904.
		for(; limit > endOffset; refill())
			;
		recordEnd = position = limit;
		limit = oldLimit - consumedBefore;
	}

	void readBlipStore() throws Exception
	{
		// The container's instance value gives the entry count used for preallocation.
		m_dgg.m_imageTable.preAllocate(recInstance);

		int oldLimit = pushLimit();
		while(hasNextRecord())
		{
			switch(recType)
			{
			case -4089: // msofbtBSE
				{
					// The blip type indexes s_imageFormats, so it is range-checked before use.
					byte blipType = readByte();
					if(blipType < 0 || blipType >= s_imageFormats.length)
						throwInvalid();
					ImageFormat eFormat = s_imageFormats[blipType];
					Guid iidMd5, iidUnique;
					iidMd5 = new Guid();
					iidUnique = new Guid();

					skip(1);
					readBytes(iidMd5.m_bytes, 16);
					skip(2);
					int bytesRequired = readInt();
					int biasOffset = readInt();
					skip(4);
					short resourceType = (short)readByte();
					// Only whether this is positive matters; the name itself is read up to a zero
					// character.
					byte nameLen = readByte();
					skip(2);

					// optional name, stored as zero-terminated 16-bit characters
					String path = null;
					if(nameLen > 0)
					{
						TextRun name = new TextRun();
						char ch;
						while((ch = (char)readShort()) != 0)
							name.append(ch);
						path = name.toString();
					}

					// read nested blip
					char colorWanted = '\u00ff'; boolean bHaveCompression = false; byte[] image;
					if(bytesRequired > 0)
					{
						// The nested header is read directly, not through hasNextRecord, so
						// recordEnd stays at the end of the BSE record. remaining() then covers
						// the blip through that end.
						readRecordHeader();
						// The low instance bit marks a second 16-byte id, which overwrites iidMd5.
						bHaveCompression = (recInstance & 1) != 0;
						switch(blipType)
						{
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
							readBytes(iidUnique.m_bytes, 16);
							if(bHaveCompression)
								readBytes(iidMd5.m_bytes, 16);
							// Non-metafile formats carry one extra byte before the image data,
							// stored as colorWanted.
							if(!Blip.isFormatMetafile(eFormat))
								colorWanted = (char)readByte();
							image = new byte[remaining()];
							readBytes(image, image.length);
							break;

						default:
							image = new byte[remaining()];
							readBytes(image, image.length);
							break;
						}
					}
					else
					{
						// With no stored bytes there is no image, and the entry is still added
						// with the error format, which keeps table positions aligned.
						image = null;
						bHaveCompression = false;
						eFormat = Blip.eFormatError;
					}

					Blip blip = new Blip(image, eFormat, path, resourceType, biasOffset, iidMd5, iidUnique, bHaveCompression, m_dgg.getGroup(), colorWanted);
					m_dgg.m_imageTable.add(blip);
				}
				break;
			}
		}

		popLimit(oldLimit);
	}

	void readDggContainer() throws Exception
	{
		int oldLimit = pushLimit();
		boolean bFoundDgg = false;

		while(hasNextRecord())
		{
			switch(recType)
			{
			case -4090: // msofbtDgg
				{
					bFoundDgg = true;

					// In runaway-spid recovery the id values are still read, to keep the stream
					// aligned, but are discarded.
					if(Recovery.RunawaySpids.isActive(this))
						readInt();
					else
						m_dgg.m_spidMax = readInt();

					int nClustersMaybePhantom = readInt();

					skip(4);
					skip(4);

					// reinitialize data
					m_dgg.m_handleFactories.clear(); m_dgg.m_handles.clear();
					m_dgg.m_clusters.clear();

					// process entry for each cluster
					for(int cluster = 1; cluster < nClustersMaybePhantom; cluster++)
					{
						int dgid = readInt();
						int count = readInt();
						if(!Recovery.RunawaySpids.isActive(this))
						{
							Cluster entry = m_dgg.getCluster(dgid, this);
							m_dgg.addCluster(entry, cluster, this).setSpidCount(count, this);
						}
					}
				}
				break;

			case -4095: // msofbtBstoreContainer
				readBlipStore();
				break;

			case -3814: // msofbtColorMRU
				// The instance value is the color count and must fit the fixed array.
				if(recInstance > m_dgg.m_mruColors.length)
					throwInvalid();
				m_dgg.m_nMruColors = recInstance;
				for(int i = 0; i < recInstance; i++)
					m_dgg.m_mruColors[i] = readInt();
				// Example: 10 colors put the next position at 2.
				m_dgg.m_nMruPos = m_dgg.m_nMruColors % 8;
				break;
			}
		}

		if(!bFoundDgg)
			throwInvalid();

		popLimit(oldLimit);
	}

	ShapeContainer readDrawingContainer(DrawingFactory drawingFactory) throws Exception
	{
		m_dg = null;

		int oldLimit = pushLimit();
		while(hasNextRecord())
		{
			switch(recType)
			{
			case -4093: // msofbtSpgrContainer
				// The Dg record must come before the shape tree and regroup items, since both need
				// m_dg.
				if(m_dg == null)
					throwInvalid();
				readShapeTree(true);
				break;

			case -4088: // msofbtDg
				// The header's instance value is used as the drawing id both here and when
				// registering it with the group.
				m_dg = drawingFactory.createDrawing(m_dgg, this.recInstance, this);
				skip(4);
				if(Recovery.RunawaySpids.isActive(this))
					readInt();
				else
					m_dg.getHandleFactory().setLastSpid(readInt(), this);
				m_dgg.addDrawing(m_dg, this.recInstance, this);

				// Drawings flagged as header/footer are not passed to initDrawingClient.
				if(!m_dgg.bHeaderFooter)
					listener.initDrawingClient(drawingFactory, m_dg);
				break;

			case -3816: // msofbtRegroupItems
				if(m_dg == null)
					throwInvalid();
				// The instance value is the number of pairs of 16-bit values.
				for(int i = 0; i < this.recInstance; i++)
					m_dg.attachRegroupItem(new RegroupItem(readShort(), readShort()), this);
				break;
			}
		}

		if(m_dg == null)
			throwInvalid();

		popLimit(oldLimit);
		return m_dg;
	}

	void readShapeGroup() throws Exception
	{
		// The patriarch's first child must be a shape container. Its group record's body is not
		// read, and hasNextRecord skips it.
		if(!hasNextRecord() || recType != -4092)
			throwInvalid();

		int oldLimit = pushLimit();
		boolean bFoundGroupId = false, bFoundBounds = false;

		while(hasNextRecord())
		{
			switch(recType)
			{
			case -4087: // msofbtSpgr
				bFoundGroupId = true;
				break;

			case -4086: // msofbtSp
				if(!bFoundGroupId)
					throwInvalid();
				bFoundBounds = true;
				int shapeType = readInt();
				// The patriarch group has no parent and becomes the drawing's root group.
				m_spgr = new GroupShape(m_dg, shapeType, null, this);
				m_dg.setPatriarchGroup(m_spgr, this);
				int flags = readInt();
				// The low three flag bits must be exactly 5: bits 1 and 4 set, bit 2 clear.
				if((flags & 7) != 5)
					throwInvalid();
				break;
			}
		}

		if(!bFoundBounds)
			throwInvalid();

		popLimit(oldLimit);
	}

	void readShapeTree(boolean bGroupRoot) throws Exception
	{
		int oldLimit = pushLimit();

		if(bGroupRoot)
			readShapeGroup();
		else
		{
			if(hasNextRecord())
			{
				if(recType != -4092)
					throwInvalid();
				// A nested group's first shape container describes the group itself. It replaces
				// m_spgr, so later siblings become its children.
				readShapeRecord(true);
			}
		}

		while(hasNextRecord())
		{
			switch(recType)
			{
			case -4093: // msofbtSpgrContainer
				// m_spgr is restored after the nested group, so following shapes attach to the
				// outer group again.
				GroupShape spgrPrev = m_spgr;
				readShapeTree(false);
				m_spgr = spgrPrev;
				break;

			case -4092: // msofbtSpContainer
				readShapeRecord(false);
				break;
			}
		}

		popLimit(oldLimit);
	}

	void readShapeRecord(boolean bGroupRoot) throws Exception
	{
		m_sp = null;
		int oldLimit = pushLimit();
		Rect coordSpace = null;

		while(hasNextRecord())
		{
			switch(recType)
			{
			case -4087: // msofbtSpgr
				coordSpace = new Rect(readInt(), readInt(), readInt(), readInt());
				break;

			case -4086: // msofbtSp
				// A group's coordinate space must precede its shape record.
				if(bGroupRoot && coordSpace == null)
					throwInvalid();

				int shapeType = readInt();
				if(!bGroupRoot)
				{
					// The Sp header's instance value selects the shape class; a null result means
					// the kind is unsupported.
					m_sp = createShape(recInstance, shapeType);
					if(m_sp == null)
					{
						// unsupported shape kind: stop reading this container
						popLimit(oldLimit);
						return;
					}

					int flags = readInt();
					// Flag 4 must be clear, flag 1 must match bGroupRoot, and flag 2 must be set
					// exactly when the shape is not top-level.
					if((flags & 4) != 0)
						throwInvalid();
					if(((flags & 1) != 0) ^ bGroupRoot)
						throwInvalid();
					if(((flags & 2) != 0) ^ !m_sp.isTopLevel())
						throwInvalid();
					// Flag 8 drops the shape; nothing is added to the tree.
					if((flags & 8) != 0)
					{
						m_sp = null;
						popLimit(oldLimit);
						return;
					}

					m_sp.m_bFlipH = (flags & 64) != 0;
					m_sp.m_bFlipV = (flags & 128) != 0;

					// shapes with any of these flags are dropped
					if((flags & (0x0100 | 0x0400)) == 0)
						;
					else
					{
						m_sp = null;
						popLimit(oldLimit);
						return;
					}
				}
				else
				{
					// The new group takes the current m_spgr as its parent and then becomes the
					// parent for shapes read after it.
					m_sp = m_spgr = createGroup(shapeType);
					m_spgr.setCoordinateSpace(coordSpace);
				}
				break;

			case -4085: // msofbtOPT
				if(m_sp == null)
					throwInvalid();
				ByteBuffer rgbClientData = Buffers.wrap(readRecordBytes());
				m_sp.readProperties(rgbClientData, m_dgg, recInstance);
				break;

			case -4083: // msofbtClientTextbox
				if(m_sp == null)
					throwInvalid();
				// When the record is wholly in the current chunk, the listener reads it in place.
				// Position is not advanced; hasNextRecord skips the record afterwards.
				if(recordEnd <= endOffset) // record lies entirely inside the buffer
					listener.readClientTextbox(m_context, m_sp, buffer, position, recordEnd - position);
				else // record spans buffer chunks, which we'll have to copy locally
				{
					byte[] a = readRecordBytes();
					listener.readClientTextbox(m_context, m_sp, a, 0, a.length);
				}
				break;

			case -4081: // msofbtChildAnchor
				if(m_sp == null)
					throwInvalid();
				m_sp.setChildAnchor(new Rect(readInt(), readInt(), readInt(), readInt()));
				break;

			case -4080: // msofbtClientAnchor
				if(m_sp == null)
					throwInvalid();
				if(recordEnd <= endOffset) // record lies entirely inside the buffer
					m_sp.initClientAnchor(listener.readClientAnchor(m_context, buffer, position, recordEnd - position));
				else // record spans buffer chunks, which we'll have to copy locally
				{
					byte[] a = readRecordBytes();
					m_sp.initClientAnchor(listener.readClientAnchor(m_context, a, 0, a.length));
				}
				break;

			case -4079: // msofbtClientData
				if(m_sp == null)
					throwInvalid();
				if(recordEnd <= endOffset) // record lies entirely inside the buffer
					m_sp = listener.readClientData(m_context, m_sp, buffer, position, recordEnd - position);
				else // record spans buffer chunks, which we'll have to copy locally
				{
					byte[] a = readRecordBytes();
					m_sp = listener.readClientData(m_context, m_sp, a, 0, a.length);
				}
				if(m_sp == null || m_sp instanceof Unsupported.Stub)
				{
					m_sp = null;
					popLimit(oldLimit);
					return;
				}
				break;
			}
		}

		// The shape joins its parent group only after all its records are read.
		m_sp.getParentGroupShape().addChild(m_sp, false);
		popLimit(oldLimit);
	}

	final int remaining()
	{
		// Counts the current record's unread bytes, which may extend past the current chunk.
		return recordEnd - position;
	}

	final void readBytes(byte[] dst, int nBytes) throws Exception
	{
		// Reads past the record end are rejected before any copying.
		if(recordEnd - position < nBytes)
			throwInvalid();

		int offset = 0;
		while(endOffset - position < nBytes)
		{
			// Copies what is left of this chunk, then refills and continues until the request
			// fits.
			int n = endOffset - position;
			System.arraycopy(buffer, position, dst, offset, n);
			offset += n; position += n; nBytes -= n;
			refill();
		}
		System.arraycopy(buffer, position, dst, offset, nBytes);
		position += nBytes;
	}

	final int readLittleEndian(int nBytes) throws Exception
	{
		int ret = 0;
		for(int i = 0; i < nBytes; i++) 	// read bytes in little-endian order
		{
			if(position == endOffset)
				refill(); // refill the buffer
			// Bytes are combined low first: 0x34 then 0x12 gives 0x1234.
			ret |= (0xFF & buffer[position++]) << (i * 8);
		}
		return ret;
	}

	final byte readByte() throws Exception
	{
		if(recordEnd - position < 1)
			throwInvalid();
		// Uses the fast path when the chunk holds enough bytes; otherwise reads byte by byte with
		// refills.
		return endOffset - position >= 1 ? (byte)(0xFF & buffer[position++]) : (byte)readLittleEndian(1);
	}

	final int readInt() throws Exception
	{
		if(recordEnd - position < 4)
			throwInvalid();
		return endOffset - position >= 4 ? (0xFF & buffer[position++]) | (0xFF & buffer[position++]) << 8 | (0xFF & buffer[position++]) << 16 | (0xFF & buffer[position++]) << 24 : readLittleEndian(4);
	}

	final short readShort() throws Exception
	{
		if(recordEnd - position < 2)
			throwInvalid();
		return endOffset - position >= 2 ? (short)(0xFF & buffer[position++] | (0xFF & buffer[position++]) << 8) : (short)readLittleEndian(2);
	}

	final void skip(int nBytes) throws Exception
	{
		if(recordEnd - position < nBytes)
			throwInvalid();

		int newPositionRelative = 0;
		// Example: position 4090, endOffset 4096, skip 10 gives 4100. The 4-byte overshoot is
		// carried into the next chunk, so the cursor lands at startOffset + 4.
		for(position += nBytes; position > endOffset; )
		{
			newPositionRelative = position - endOffset;
			refill();
			position += newPositionRelative;
		}
	}

	final byte[] readRecordBytes() throws Exception
	{
		// Copies the rest of the record across chunks. The cursor is left before the final
		// segment; the next hasNextRecord moves it to recordEnd.
		byte[] ret = new byte[recordEnd - position];
		int idx = 0;
		while(recordEnd > endOffset)
		{
			System.arraycopy(buffer, position, ret, idx, endOffset - position);
			idx += (endOffset - position);
			position = endOffset;
			refill();
		}
		System.arraycopy(buffer, position, ret, idx, recordEnd - position);

		return ret;
	}

	static final void throwInvalid() throws Exception
	{
		// Every format violation surfaces as a FormatException.
		throw new FormatException();
	}

	protected ShapeImpl createShape(int clientType, int spType) throws Exception
	{
		// The client type is the Sp header's instance value. Types 109 and 202 share one mapping,
		// 201 yields a stub that client data may later drop, and unknown types yield null.
		switch(clientType)
		{
		case 0:
			return new BasicShape(m_dg, spType, m_spgr, (short)9, this);
		case 1:
			return new BasicShape(m_dg, spType, m_spgr, (short)0, this);
		case 3:
			return new BasicShape(m_dg, spType, m_spgr, (short)1, this);
		case 19:
			return new BasicShape(m_dg, spType, m_spgr, (short)19, this);
		case 20:
			return new BasicShape(m_dg, spType, m_spgr, (short)2, this);
		case 75:
			return new TextboxShape(m_dg, spType, m_spgr, this);
		case 109:
		case 202:
			return new BasicShape(m_dg, spType, m_spgr, (short)3, this);
		case 201:
			return new Unsupported.Stub(m_dg, spType, m_spgr, this);
		default: // unknown client types yield no shape
			return null;
		}
	}

	protected GroupShape createGroup(int spType) throws Exception
	{
		// Group shape records must have instance 0.
		if(this.recInstance != 0)
			throwInvalid();
		return new GroupShape(m_dg, spType, m_spgr, this);
	}

	public Object getFileRecoveryCookie()
	{
		// When the listener has no cookie and is a HostClient, a new RunawaySpids cookie is
		// created and stored on it, so later calls return the same object.
		Object fileRecoveryCookie = listener.getFileRecoveryCookie();
		if(fileRecoveryCookie == null && listener instanceof HostClient)
			((HostClient)listener).setFileRecoveryCookie(fileRecoveryCookie = new Recovery.RunawaySpids());
		return fileRecoveryCookie;
	}
}
