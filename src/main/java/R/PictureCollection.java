/*
 * Keeps an ordered list of picture shapes for one worksheet: SetPicture builds each shape on the
 * worksheet's drawing with a new anchor, names it, stores it and returns it, while get and getSize
 * read that list by insertion index.
 */
package R;

import drawing.escher.PictureShape;

import java.util.ArrayList;

public class PictureCollection {

	ArrayList pictures;
	Worksheet drawing;
	public PictureCollection(Worksheet drawing)
	{
		pictures = new ArrayList();
		this.drawing =drawing;
	}
	
	public int getSize()
	{
		return pictures.size();
		
	}
	public PictureShape SetPicture(String name, byte [] image, int imagesize, boolean isEmf)
	{
		AnchoredObject anchor = new AnchoredObject();
		PictureShape connectorx = new PictureShape( drawing.getDrawingImpl(), anchor);
		connectorx.setName(name);
		connectorx.setImageData(image);
		if(isEmf){
			connectorx.setEmf(true);
		}
		pictures.add(connectorx);
		return connectorx;
		
	}
	public PictureShape get(int index)
	{
		return (PictureShape)pictures.get(index);
		
	}
}
