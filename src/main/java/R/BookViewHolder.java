package R;

/**
 * Use this for classes which contain access to a BookView.
 */
public interface BookViewHolder
{
	/**
	 * Lets callers reach the BookView without knowing the holder's type.
	 */
	public SheetView2 getBookView();
}
