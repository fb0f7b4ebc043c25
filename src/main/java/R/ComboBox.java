/*
 * A dropdown form control placed on a worksheet. The outer class owns the explicit item list, a
 * Model, filter state and a chain of Views linked through View.m_next. Model takes item text and
 * counts from the explicit list when it has entries, and otherwise from its ItemHandler. Each View
 * paints the box and its arrow button and passes show and cancel to a listener. Controller hands
 * unclaimed presses to a ClickerMouser that opens the dropdown, and setFilterChar, showPopup,
 * selChanged and recalc walk the view chain.
 */
package R;

import core.CellCopyable;
import core.CellState;
import core.CloneContext;
import core.FontUtils;
import core.LocaleSettings;
import core.TextRun;

import app.gfx.Bounds;
import app.gfx.DeviceContext;
import app.gfx.Font;
import app.gfx.Palette;
import app.gfx.Rect;

import drawing.escher.ClientAnchor;
import drawing.escher.FormControl;
import drawing.escher.Persistence;
import drawing.escher.ShapeContainer;

import M.ClientController;
import mvc.ModelInterface;
import M.Mouser;
import client.ViewBase;

import util.MathUtil;

import com.mirafen.CellException;

import java.util.Arrays;
import java.util.HashMap;

public class ComboBox extends FormControl implements CellDecoration{

  /**
   * maxLines and minWidth set here are only read back by superGetMaxLines and superGetMinWidth;
   * the public getters ask the handler instead.
   */
  public class Model extends ListModelBase{

    int maxLines=8;
    int minWidth=0;
    /**
     * setType stores only 0 to 3. Type 2 makes the view hit-test and paint only the corner button,
     * skips drawing text, and disallows selection and cell hits in the outer class.
     */
    int type=0;/* Limiting this to 0, 1, 2, and 3 */
    ItemHandler handler;
    boolean useSpecialColor=false;

    /**
     * A new handler is installed here; the clone constructor below leaves it for copyFrom, which
     * clones the source handler.
     */
    public Model(FormControl c){
      super(c);
      setHandler(new ItemHandler(this));
    }

    protected Model(Model m, CloneContext ctx){
      super(m,ctx);
    }

    @Override
    protected CellCopyable copy(CloneContext ctx){
      // The copy is created as an inner instance of the destination ComboBox taken from the clone
      // context, so ComboBox.this in the copy refers to the cloned control's items.
      return ((ComboBox) ComboBox.this.getDstCopy(ctx)).new Model(this, ctx);
    }

    @Override
    protected void copyFrom(CellState src, CloneContext ctx){
      Model m = (Model)src;
      maxLines = m.maxLines;
      minWidth = m.minWidth;
      type = m.type;
      useSpecialColor = m.useSpecialColor;
      handler = (ItemHandler)m.handler.clone(ctx);
      super.copyFrom(src,ctx);
    }

    @Override
    public TextRun getItemText(int i, boolean formattedValue){
      if(ComboBox.this.items.size()>0){
        try{
          return new TextRun(ComboBox.this.items.get(i-1));
        }catch(CellException e){
        }
      }
      return handler.getItemText(i, formattedValue);
    }

    public int getButtonColor(){
      if(getUseSpecialColor()){
        return Worksheet.getFilterColor();
      }
      // Without the special color the button uses fixed palette index 3.
      return 3;
    }

    public ItemHandler getHandler(){
      return handler;
    }

    public int getMaxLines(){
      // Returns the handler's value, not the maxLines field written by setMaxLines; getMinWidth
      // does the same.
      return handler.getMaxLines();
    }

    public int getMinWidth(){
      return handler.getMinWidth();
    }

    public int getNumItems(){
      // Uses the same source choice as getItemText: the explicit list's size when it has entries,
      // else the handler's count.
      if(ComboBox.this.items.size()>0){
        return ComboBox.this.items.size();
      }
      return handler.getNumItems();
    }

    public int getSelection(){
      return handler.getSelection();
    }

    public int getType(){
      return type;
    }

    public boolean getUseSpecialColor(){
      return useSpecialColor;
    }

    public void recalc(){
      handler.recalc();
    }

    public void setHandler(ItemHandler value){
      handler = value;
    }

    public void setMaxLines(int n){
      maxLines = n;
    }

    public void setMinWidth(int i){
      minWidth = i;
    }

    public void setSelection(int value, boolean bUndo){
      handler.setSelection(value,bUndo);
    }

    public void setSelectionWithoutUpdate(int value, boolean bUndo){
      // For handler type 6, which setValidationItems and applyItems install, the selection is set
      // directly. Otherwise the handler is switched to type 0 for the call and then given back its
      // earlier type.
      short ht = handler.getType();
      if(ht==6){
        handler.setSelection(value,bUndo);
        return;
      }
      handler.setType((short)0);
      handler.setSelection(value,bUndo);
      handler.setType(ht);
    }

    public void setHandlerType(int i){
      handler.setType((short) i);
    }

    public void setType(int n){
      // Out-of-range values fall back to 0, so setType(5) stores 0.
      if((n<0)||(n>3)) n=0;
      type = n;
    }

    public void setUseSpecialColor(boolean bSp){
      useSpecialColor = bSp;
    }

    /**
     * These super-prefixed methods give access to ListModelBase's own behaviour, which the
     * overrides above bypass; the two size getters return the locally stored fields.
     */
    public TextRun superGetItemText(int index, boolean bShowAsDisplayed){
      return super.getItemText(index,bShowAsDisplayed);
    }

    public int superGetMaxLines(){
      return maxLines;
    }

    public int superGetMinWidth(){
      return minWidth;
    }

    public int superGetNumItems(){
      return super.getNumItems();
    }

    public int superGetSelection(){
      return super.getSelection();
    }

    public void superRecalc(){
      super.recalc();
    }

    public void superSetSelection(int value, boolean bUndo){
      super.setSelection(value,bUndo);
    }
  }

  public static class Controller extends ClientController{

    /**
     * Created once in the constructor and reused; selectMouser consults it only after the base
     * class finds no mouser.
     */
    protected ClickerMouser createClickerMouser;
    View view;

    public Controller(View v){
      super(v);
      view = v;
      createClickerMouser = createClickerMouser();
    }

    @Override
    protected final CellCopyable copy(CloneContext ctx){
      throw new UnsupportedOperationException();
    }

    @Override
    protected final void copyFrom(CellState cs2, CloneContext ctx){
      throw new UnsupportedOperationException();
    }

    public ClickerMouser createClickerMouser(){
      return new ClickerMouser(this);
    }

    @Override
    protected boolean selectMouser(Mouser[] aMouser){
      boolean retVal = super.selectMouser(aMouser);
      if(retVal==false&&createClickerMouser.hit()){
        aMouser[0] = createClickerMouser;
        retVal = true;
      }
      return retVal;
    }

  }

  public static class ClickerMouser extends Mouser{

    ClickerMouser(Controller controller){
      super(controller,(short) 12,false);
    }

    public boolean down(){
      // A popup trigger or button 3 goes to the adapter's userClick. Otherwise the view is marked
      // pressed, the listener is shown at the mouse position, and the sheet view's
      // filterPopupShown flag is set.
      if(isPopupTrigger()||this.getButton()==3){
        return Environment.getAdapter().userClick();
      }
      View v = (View) getView();
      v.onShow(getX(),getY());
      v.m_fcv.m_ssView.filterPopupShown = true;
      return true;
    }

    /**
     * Move and release are consumed without action; m_bDown is cleared only by View.onCancel.
     */
    public boolean move(){
      return true;
    }

    public boolean up(){
      return true;
    }

    public boolean hit(){
      // Popup triggers never count as hits. Mouse coordinates are made view-relative by
      // subtracting the view rectangle's left and top before View.hit.
      if(isPopupTrigger()) return false;
      View v = (View) getView();
      setCursor(v.getComboBoxModel().getType()==2?(short) 0:(short) 12);
      return v.hit(getX()-v.getViewRect().left,getY()-v.getViewRect().top);
    }
  }

  public static class View extends ViewBase{

    /**
     * Next view of the same ComboBox; ComboBox.firstView is the head of this chain.
     */
    public View m_next;
    public ComboBox m_comboBox;
    public CellFrame m_fcv;
    public ViewListener m_listener;
    /**
     * True while the dropdown is shown; the button is drawn pressed and the arrow moves one pixel
     * down and right.
     */
    public boolean m_bDown = false;
    Font font;
    Bounds textBounds = new Bounds();
    /**
     * Reused on every paint; the fourth point repeats the first so the outline closes the
     * triangle.
     */
    int[] arrowX = new int[4];
    int[] arrowY = new int[4];

    public View(CellFrame fcv){
      // The constructor links this view into its ComboBox's chain, and destroy must run to unlink
      // it.
      super(((FormControl)fcv.getShape()).getModel(),fcv.m_adapter);
      font= new Font(fcv.m_adapter.getGroup());
      m_fcv = fcv;
      m_comboBox = (ComboBox)m_fcv.m_fc;
      m_comboBox.linkView(this);
      m_listener = m_fcv.m_ssView.getComboBoxListener(this);
      controller = new Controller(this);
      controller.setUndoAdapter(m_fcv.m_ssView.getController().getUndoAdapter());
      LocaleSettings LS=getGroup();
      // The font name comes from the book's dropdown setting, else the UI font for the group's UI
      // locale; a size of -1 means unset and is replaced by 160.
      String fontName=m_comboBox.getSheet().getBook().dropdownFontName;
      if(fontName==null)//use the UI font if the book has no dropdown font name.
        fontName=FontUtils.getUIFont(LS.getUILocale());
      int fontSize = m_comboBox.getSheet().getBook().dropdownFontSize;
      if(fontSize==-1)//This means the book has no dropdown font size
        fontSize=160;
      font.setFont(fontSize,fontName,false,false);

      try{
        // A book color of -1 becomes palette index 1; if reading it throws, backColor keeps its
        // initial -1.
        backColor=m_comboBox.getSheet().getBook().dropdownBKColor;
        if(backColor==-1){
          backColor=1;
        }
      }catch(Throwable th){}
    }

    /**
     * Field initializers run before the constructor body even though this line comes after it, so
     * the constructor's assignment is not undone.
     */
    public int backColor=-1;

    @Override
    protected CellCopyable copy(CloneContext ctx){
      throw new UnsupportedOperationException();
    }

    @Override
    protected final void copyFrom(CellState cs2, CloneContext ctx){
      throw new UnsupportedOperationException();
    }

    public void destroy(){
      m_comboBox.removeView(this);
      super.destroy();
    }

    public Model getComboBoxModel(){
      return(Model)getModel();
    }

    public ViewListener getListener(){
      return m_listener;
    }

    public Palette getPalette(){
      return m_fcv.getPainter().sheetView.getPalette();
    }

    public Font getPaintFont(){
      return font;
    }

    public Rect getViewRect(){
      return m_fcv.getRC();
    }

    public boolean hit(int x, int y){
      // Coordinates are view-relative. Outside type 2 the whole rectangle hits. In type 2 only the
      // bottom-right square of side getButtonSize hits; for w=60, h=20 and a 16-pixel button, x
      // must be in 44..59 and y in 4..19.
      int w = getViewRect().getWidth();
      int h = getViewRect().getHeight();
      if(getComboBoxModel().getType()!=2){
        return x>=0&&y>=0&&x<w&&y<h;
      }
      int by = getButtonSize();
      return x>=w-by&&y>=h-by&&x<w&&y<h;
    }

    public void onCancel(){
      // Clears the pressed state and repaints only if it was set; the listener is told to cancel
      // either way.
      if(m_bDown){
        m_bDown = false;
        invalidate();
      }
      if(m_listener!=null) m_listener.onCancel();
    }

    public void onShow(int x, int y){
      m_bDown = true;
      // The view is invalidated and the sheet view refreshed so the pressed button shows before
      // the listener opens its popup.
      this.invalidate();
      m_fcv.m_ssView.refresh();
      if(m_listener!=null) m_listener.onShow(x,y);
    }

    public int getMaxSimpleSize(){
      // The default row size is divided by 1440 per inch and scaled by the painter's vertical
      // pixels per inch, rounded half up; 300 at 96 ppi gives 300*96/1440+0.5 = 20.5, truncated to
      // 20.
      return(int)((double)m_comboBox.m_sheet.m_rowInfo.getDefaultSize()*getPainter().pixelsPerInchY/1440.0+0.5);
    }

    public GridPainter getPainter(){
      return m_fcv.m_ssView.getPainter(m_fcv.m_ssView.getSheetViewInfo().getActivePane(),123);
    }

    public void paint(DeviceContext dc, int x, int y, int w, int h){

      // The button side starts as the height less both borders. In type 2 there is no border, the
      // side comes from getButtonSize, and typeOffset moves the button by one pixel.
      int bw = 1;
      int by = getViewRect().getHeight()-bw*2;
      int nType = getComboBoxModel().getType();
      int typeOffset = typeOffset(nType);

      if(nType!=2){
        if(((Model)getModel()).isThreeD()){
          dc.paintThick3dRect(0,0,getViewRect().getWidth(),getViewRect().getHeight(),false,1);
          bw = 2;
        }else{
          dc.setPen(4);
          dc.setFill(1);
          dc.rectangle(0,0,getViewRect().getWidth(),getViewRect().getHeight()+1);
        }
        paintText(dc,x,y,w,h);
      }else{
        bw = 0;
        by = getButtonSize();
      }

      // The button sits in the bottom-right corner; for a flat box 80 wide and 20 high, bw=1 and
      // by=18, so left=61 and top=1.
      int buttonLeft = getViewRect().getWidth()-bw-by+typeOffset;
      int buttonTop = getViewRect().getHeight()-bw-by+typeOffset;

      dc.paintChildButton(buttonLeft,buttonTop,by,by,this.m_bDown);

      // down arrow inside the button
      int m = (by-4)/4*2|1;
      int l = buttonLeft+(by-m-1)/2;
      int t = buttonTop+(by-(m+1)/2)/2+1;

      if(m_bDown){
        l++;
        t++;
      }

      arrowX[3] = (arrowX[0] = l);
      arrowY[3] = (arrowY[0] = t);
      arrowX[1] = l+(m+1)/2;
      arrowY[1] = t+(m+1)/2;
      arrowX[2] = l+m+1;
      arrowY[2] = t;

      int buttonColor=getComboBoxModel().getButtonColor();
      dc.setPen(buttonColor);
      dc.setFill(buttonColor);

      // The polygon is filled and then outlined in the same button color.
      dc.fillPolygon(arrowX,arrowY,4);
      dc.polyLine(arrowX,arrowY,4);

      super.paint(dc,x,y,w,h);
    }

    void paintText(DeviceContext dc, int x, int y, int w, int h){
      // Nothing is drawn for an empty area.
      if(w==0&&h==0){
        return;
      }
      dc.setFill(backColor);
      dc.fillRect(x,y,w,h);
      dc.setFont(getPaintFont());
      int hText = dc.getTextHeight();
      // The text is centred vertically by shrinking the bounds 8 pixels on each side and by
      // vertOff vertically, then moving them down 1; h=20 with a text height of 14 gives
      // vertOff=3.
      int vertOff = (h-hText)/2;
      textBounds.setBounds(x,y,w,h);
      textBounds.grow(-8,-vertOff);
      textBounds.y+=1;
      TextRun text=getComboBoxModel().getItemText(getComboBoxModel().getSelection(),true);
      // While a filter is active and the selected text is empty, the filter character itself is
      // displayed.
      if(m_comboBox.filterChar!=0&&text.length()==0) text=new TextRun((char)m_comboBox.filterChar);
      dc.drawText(text,textBounds,0L);
    }

    protected int typeOffset(int type){
      return(type==2)?1:0;
    }

    protected int getButtonSize(){
      // The button is a square, its side the least of the view's width, its height and the default
      // row height in pixels.
      return MathUtil.min(getViewRect().getWidth(),getViewRect().getHeight(),getMaxSimpleSize());
    }
  }

  private View firstView;
  private Model model;
  ItemList items;
  public int linkedRow=-1;
  public int linkedCol=-1;
  /**
   * Holds the full ';'-separated item string while a filter is active; it is null when no filter
   * has been applied.
   */
  private String itemsCache=null;
  private int filterChar=0;
  private String openXMLStringBuffer;
  private HashMap drawsRels;

  private boolean usedByFilter=false; // true if it's used by a filter

  protected ComboBox(ComboBox cb, CloneContext ctx){
    super(cb,ctx);
  }

  public ComboBox(Worksheet sheet, ClientAnchor zDrawing){
    this(sheet,zDrawing,false);
  }

  public ComboBox(Worksheet sheet, ClientAnchor drawing, boolean designMode){
    this(sheet,drawing,(short) 20,designMode);
  }

  ComboBox(Worksheet sheet, ClientAnchor clientData, short objType, boolean designMode){
    this(sheet,sheet.getDrawingImpl(),clientData,objType,designMode);
  }

  /**
   * Both non-clone constructors create the Model and a ';'-separated ItemList; the clone
   * constructor gets them in copyFrom.
   */
  ComboBox(Worksheet sheet, ShapeContainer container, ClientAnchor clientData, short objType, boolean designMode){
    super(sheet,container,clientData,objType,designMode);
    model = new Model(this);
    model.setGroup(sheet.m_book.getGroup());
    items = new ItemList(';');
  }

  ComboBox(Worksheet sheet, Persistence.Stub stub){
    super(sheet,stub,(short) 20);
    model = new Model(this);
    model.setGroup(sheet.m_book.getGroup());
    items = new ItemList(';');
  }

  protected CellCopyable copy(CloneContext ctx){
    return new ComboBox(this,ctx);
  }

  @Override
  protected void copyFrom(CellState cs2, CloneContext ctx){
    ComboBox cb = (ComboBox)cs2;
    model = (Model)CopyUtil.clone(cb.model,ctx);
    items = new ItemList(cb.items);
    super.copyFrom(cs2,ctx);
  }

  public void addItem(String item) throws CellException{
    items.add(item);
  }

  public void setCell(int row, int col){
    model.setCell(row,col);
  }

  public void clear(){
    model.clear();
  }

  public void setValidationItems(String string, int selection) throws CellException{
    // Installs handler type 6 and replaces the items, then sets the selection only when it is 0 or
    // more. Any filter state is dropped without restoring the cached list.
    model.setHandlerType(6);
    items.setItems(string);
    if(selection>=0) model.setSelectionWithoutUpdate(selection,true);

    itemsCache=null;
    filterChar=0;
  }

  public void deleteItem(int n) throws CellException{
    items.remove(n);
  }

  public String getItem(int n) throws CellException{
    return items.get(n);
  }

  public int getNumItems(){
    return model.getNumItems();
  }

  public int getValue() throws CellException{
    return model.getSelection();
  }

  public void setValue(int n) throws CellException{
    model.setSelection(n,true);
  }

  private void linkView(View v){
    // New views are pushed at the head of the chain.
    v.m_next = firstView;
    firstView = v;
  }

  public CellDecoration getCellDecoration(){
    return this;
  }

  protected String getDisplayText(){
    return "";
  }

  public int getHeight(){
    // Height and width are both the default row size, so the decoration is square.
    return m_sheet.m_rowInfo.getDefaultSize();
  }

  public int getWidth(){
    return m_sheet.m_rowInfo.getDefaultSize();
  }

  public boolean hit(int row, int col){
    // The control counts as hit only in type 2, and only at the anchor's first row and column.
    if(model.getType()!=2) return false;
    AnchoredObject cp = m_cd.getAnchor();
    return row==cp.getRow1()&&col==cp.getCol1();
  }

  public ModelInterface getModel(){
    return model;
  }

  public boolean isAllowSelection(){
    return model.getType()!=2;
  }

  public void setFilterChar(int key) throws CellException{
    // Key 8 is treated like 0: the filter is cleared and the cached full list restored. The full
    // list is cached only on the first filter key, so each later key filters the original items,
    // not the narrowed ones.
    filterChar=key;
    if(filterChar==8) filterChar=0;

    if(filterChar==0){
      restoreItems();
      return;
    }

    if(itemsCache==null){
      itemsCache=items.getItems();
    }

    String newList="";
    String[] strs=itemsCache.split(";");
    // Items are sorted and kept when their first character matches the key ignoring case. For a
    // cache of "pear;Apple;avocado;" and key 'a', the new list is "Apple;avocado;" and selection 1
    // is requested.
    Arrays.sort(strs);
    String newItems="";
    String key2=String.valueOf((char)filterChar);
    for(int i=0;i<strs.length;i++){
      String str=strs[i];
      if(str.length()>0&&str.substring(0,1).equalsIgnoreCase(key2)){
        newItems=newItems+str+";";
      }
    }

    applyItems(newItems,1);
  }

  private void applyItems(String string, int selected) throws CellException{
    model.setHandlerType(6);
    items.setItems(string);
    // An empty result skips setting the selection. Each view is cancelled and then shown again at
    // (-1,-1) so its popup reflects the new list.
    if(selected>=0&&string.length()>1) model.setSelectionWithoutUpdate(selected,true);

    for(View v=firstView;v!=null;v=v.m_next){
      v.onCancel();
      v.onShow(-1,-1);
    }
  }

  private void restoreItems() throws CellException{
    // Does nothing when no filter has cached the full list.
    if(itemsCache!=null){
      applyItems(itemsCache,0);
      itemsCache=null;
      filterChar=0;
    }
  }

  public void showPopup() throws CellException{
    // The unfiltered list is restored before every view is shown.
    restoreItems();

    for(View v=firstView;v!=null;v=v.m_next)
      v.onShow(-1,-1);
  }

  // Moves the selection of every view by delta; false if select is below 1 or a view has no popup.
  public boolean selChanged(int delta, int select){
    // The target index n comes once from the outer model's selection plus delta and is applied to
    // each view's model. Each listener is cast to ViewHost, so a listener of another type makes
    // the cast throw.
    boolean canScroll = select>=1;
    int n=model.getSelection()+delta;
    for(View v=firstView;v!=null;v=v.m_next){
      Model md=v.getComboBoxModel();
      Popup popup=((ViewHost)v.getListener()).getPopup();
      if(select<1)
        v.onCancel();
      if(popup!=null){
        popup.setSelection(n,select);
      }else
        canScroll=false;
      md.setSelection(n,true);
    }
    return canScroll;
  }

  public void recalc(){
    // throw away cached paint stuff
    for(View v=firstView;v!=null;v=v.m_next)
      v.invalidate();
    model.recalc();
    super.recalc();
  }

  private void removeView(View v){
    // If v is not in the chain, nothing changes.
    if(firstView!=v){
      for(View p=firstView;p!=null;p=p.m_next)
        if(p.m_next==v){
          p.m_next = v.m_next;
          return;
        }
    }else{
      firstView = v.m_next;
    }
  }

  public Formula getFormula(int index){
    return model.getFormula(index);
  }

  public FormulaContainer getFormulaContainer(int index){
    return model.getFormulaContainer(index);
  }

  public int getFormulaCount(){
    return model.getFormulaCount();
  }

  public void setCellLink(String link){
    Workbook book=m_sheet.getBook();
    try{
      // The link is parsed by the book's calc engine; on a parse or cell error the trace is
      // printed and the model keeps its previous link.
      Formula formula=book.m_cache.getCalcEngine().parse(link,book,null,0,0,12288,null,book.getGroup().getBasicLocaleInfo());
      model.setLinkFormula(formula,true);
    }catch(FormulaParseException ex){
      ex.printStackTrace();
    }catch(CellException ex){
      ex.printStackTrace();
    }
  }

  public String getCellLink(){
    Workbook book=m_sheet.getBook();
    try{
      // Any exception while unparsing the link formula yields null; getRange does the same for the
      // range formula.
      Formula f=model.linkFormula();
      CharSequence seq=book.getCalcEngine().unparse(f,book,null,0,0,book.getGroup().getBasicLocaleInfo());
      return seq.toString();
    }catch(Exception ex){}
    return null;
  }

  public void setRange(String range){
    Workbook book=m_sheet.getBook();
    try{
      // On a parse or cell error the trace is printed and the model keeps its previous range
      // formula.
      Formula formula=book.m_cache.getCalcEngine().parse(range,book,null,0,0,12288,null,book.getGroup().getBasicLocaleInfo());
      model.setRangeFormula(formula,true);
    }catch(FormulaParseException ex){
      ex.printStackTrace();
    }catch(CellException ex){
      ex.printStackTrace();
    }
  }

  public String getRange(){
    Workbook book=m_sheet.getBook();
    try{
      Formula f=model.rangeFormula();
      CharSequence seq=book.getCalcEngine().unparse(f,book,null,0,0,book.getGroup().getBasicLocaleInfo());
      return seq.toString();
    }catch(Exception ex){}
    return null;
  }

  public boolean isAllowText(){
    return true;
  }

  public String getOpenXMLStringBuffer(){
    return openXMLStringBuffer;
  }

  public void setOpenXMLStringBuffer(String openXMLStringBuffer){
    this.openXMLStringBuffer=openXMLStringBuffer;
  }

  public HashMap getDrawsRels(){
    // The map is created on first request, so this method never returns null.
    if(this.drawsRels==null){
      drawsRels=new HashMap();
    }
    return this.drawsRels;
  }

  public boolean isUsedByFilter(){
    return usedByFilter;
  }

  public void setUsedByFilter(boolean usedByFilter){
    this.usedByFilter=usedByFilter;
  }

}
