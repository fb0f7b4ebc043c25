/*
 * Keeps page-break positions as an ascending, duplicate-free array and marks the owning layout
 * modified whenever add, remove, clear or setBreaks changes it. Lookups scan the array linearly,
 * and getNextBreak relies on the ascending order to return the nearest break.
 */
package R;

import core.ArrayUtil;
import core.CellState;
import core.CloneContext;
import core.CellCopyable;

public class PageBreaks extends ArrayUtil
{
  int breakCount;
  int[] breaks;
  SheetLayout owner;

  public void add(int breakPosition)
  {
    if (isPageBreak(breakPosition)) return;
    // Finds the insertion point and builds an array one longer; with breaks [3, 7], adding 5 gives
    // j 1 and [3, 5, 7].
    int j=0;
    while ((j<breakCount)&&(breaks[j]<breakPosition))
      j++;
    int[] oldBreaks = breaks;
    breaks = new int[breakCount+1];
    breaks[j] = breakPosition;
    if (j>0) System.arraycopy(oldBreaks,0,breaks,0,j);
    if (breakCount>j) System.arraycopy(oldBreaks,j,breaks,j+1,breakCount-j);
    breakCount++;
    this.owner.setModified(true);
  }

  @Override
  public void copy(CellState source, CloneContext parentOfCopy)
  {
    copy((PageBreaks)source);
  }

  public void copy(PageBreaks source)
  {
    // Copying doesn't mark the owner modified and keeps this instance's owner.
    breaks = source.breaks==null?null:source.breaks.clone();
    breakCount = source.breakCount;
  }

  @Override
  public CellCopyable newInstance(CloneContext parentOfNewInstance)
  {
    return new PageBreaks(this.owner);
  }

  @Override
  public void clear()
  {
    breaks = null;
    breakCount = 0;
    this.owner.setModified(true);
  }

  public int getNextBreak(int pos)
  {
    for (int i=0;i<breakCount;i++)
      if (breaks[i]>=pos)
        return breaks[i];
    return -1;
  }

  public int getBreakCount()
  {
    return breakCount;
  }

  private int indexOfBreak(int breakPosition)
  {
    for (int i=0;i<breakCount;i++)
      if (breaks[i]==breakPosition)
        return i;
    return -1;
  }

  public boolean isPageBreak(int breakPosition)
  {
    return indexOfBreak(breakPosition)>=0;
  }

  public void remove(int breakPosition)
  {
    int j = indexOfBreak(breakPosition);
    if (j>=0)
    {
      if (breakCount==1)
        clear();
      else
      {
        // Later entries shift down while the array keeps its length, so only the first breakCount
        // entries count, also in the array getBreaks returns.
        System.arraycopy(breaks,j+1,breaks,j,breakCount-(j+1));
        breakCount--;
      }
      this.owner.setModified(true);
    }
  }

  PageBreaks(SheetLayout owner)
  {
    this.owner = owner;
  }

  public void setBreaks(int[] newBreaks)
  {
    // Values are taken as given, so callers must pass them ascending and without duplicates for
    // add and getNextBreak to work.
    breaks = new int[newBreaks.length];
    System.arraycopy(newBreaks,0,breaks,0,newBreaks.length);
    breakCount = breaks.length;
    this.owner.setModified(true);
  }

  public int[] getBreaks()
  {
    return breaks;
  }

}
