/*
 * Writes a cell note as VML markup into a StringWriter. Serialize builds a shape format for the
 * shape to pick a fill colour, then writes the shape type and a hidden shape element with a shadow
 * and an empty text box. The private GetAnchorValue then appends the Note client data with anchor,
 * row and column before the shape is closed.
 */
package R;

import drawing.escher.ShapeFormat;

import gfx.HexUtil;

import drawing.escher.TextShape;
import gfx.FillFormat;
import drawing.escher.ShapeImpl;

import com.mirafen.CellException;

import java.io.StringWriter;

public class VmlNoteSerializer extends ShapeSerializer
{
	@Override
	public void SerializeShapeType(StringWriter writer)
	{
		writer.write("<v:shapetype id=\"_x0000_t202\" coordsize=\"21600,21600\" o:spt=\"202\" path=\"m,l,21600r21600,l21600,xe\" />");
	}

	@Override
	public void Serialize(StringWriter writer
		, ShapeImpl shapeImpl, ShapeWriteContext writeContext)
	{
			ShapeFormat shapeFormat = (ShapeFormat)
        Worksheet.fromDrawingClient(shapeImpl.m_dg.getClient())
		       .getDrawingClient().createShapeFormat(shapeImpl.m_dg.m_dgg);

      try
      {
        // If loading the shape fails, the trace is printed and serialization continues with
        // whatever the format holds.
        shapeFormat.put(shapeImpl);
      }
      catch (CellException e)
      {
        e.printStackTrace();
      }

      FillFormat shapeFill = shapeFormat.fill();
      String fillColor = null;
      if (shapeFill.isSolid())
      {
        int rgb = shapeFill.getForeColor().getRGB();
        // Non-solid fills, and a solid fill with this one RGB value, fall back to the default
        // ffffe1.
        if (rgb != 134217793)
          fillColor = HexUtil.toHexString6(rgb);
      }

		SerializeShapeType(writer);

		writer.write("<v:shape id=\"_x0000_s0\" ");
		writer.write("type=\"#_x0000_t202\" ");
		writer.write("style=\"visibility:hidden\" ");
		writer.write("fillColor=\"#" +  (fillColor != null ? fillColor : "ffffe1") + "\" ");
		writer.write("o:insetmode=\"auto\">");
		writer.write("<v:shadow on=\"t\" color=\"black\" obscured=\"t\" />");   
		writer.write("<v:textbox style=\"mso-direction-alt:auto\">"); 
		writer.write("<div style=\"text-align:left\" />");
		writer.write("</v:textbox>");

						// <x:ClientData ObjectType="Note">
						//   <x:MoveWithCells>True</x:MoveWithCells>
						//   <x:SizeWithCells>True</x:SizeWithCells>
						//   <x:Anchor>0, 15, 0, 7, 6, 47, 2, 23</x:Anchor>
						//   <x:Row>5</x:Row>
						//   <x:Column>1</x:Column>
						// </x:ClientData>

		GetAnchorValue(writer, shapeImpl);

		writer.write("</v:shape>");
	}

	private void GetAnchorValue(StringWriter writer 
		, ShapeImpl shapeImpl)
	{
		// Throws ClassCastException for a shape that is not a TextShape.
		TextShape commentShape = 
		  (TextShape)shapeImpl;

		short row = commentShape.getRow();
		short col = commentShape.getCol();
		// Anchor text comes from the one-argument overload and is written without escaping.
		String anchor = GetAnchorValue(shapeImpl);

		writer.write("<x:ClientData ObjectType=\"Note\">");
		writer.write("<x:MoveWithCells>True</x:MoveWithCells>");
		writer.write("<x:SizeWithCells>True</x:SizeWithCells>");
		writer.write("<x:Anchor>" + anchor +"</x:Anchor>");
		writer.write("<x:Row>" + row+ "</x:Row>");
		writer.write("<x:Column>" + col+ "</x:Column>");
		writer.write("</x:ClientData>");
	}
}
