/*
 * Reads an Office Open XML spreadsheet package into the book held by environment. Construct fixes
 * the order: theme, shared strings and styles fill the lists on this object first, then come the
 * workbook relations, the sheet list, external books, defined names and pivot caches, and then
 * each sheet part, whose cells look up strings, formats and fonts in those lists by index. Most
 * parts are streamed with XmlElementReader, whose tags are named by the four enums at the end.
 * Workbook, relations and pivot cache parts are parsed as DOM trees through XmlUtil and held in
 * document only while one is being read. For each sheet, arrayFormulas maps columns to the array
 * formula that covers them.
 */
package R;

import com.mirafen.DataValidation;
import core.DataValidationImpl;

import common.AddressParser;
import common.FormulaException;
import core.LocaleInfo;
import core.ReferenceBuffer;
import core.ValueFormat;

import app.filter.AutoFilterCriteria;
import app.filter.DataFilter;

import formula.ExternalBookTypes;
import R.Formula;

import app.gfx.Font;
import app.gfx.FontIndex;
import app.gfx.Justification;
import gfx.RichText;
import gfx.TextRun;

import packaging.ReaderContext;
import packaging.RelationTable;
import packaging.Relationship;
import packaging.XmlUtil;

import pivot.PivotCache;
import pivot.PivotCacheRegistry;
import pivot.PivotRange;
import pivot.PivotTableReader;

import xmlreader.XmlElementReader;
import xmlreader.XmlNamespaces;
import xmlreader.XmlParseException;
import xmlreader.XmlReaderFactory;

import com.mirafen.CellException;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Inherits packageParts, environment and path and fill helpers such as CombinePath,
 * GetCorrespondingRelations and StringToFillPattern, which are used here unqualified. The lists
 * below are filled once per package in Construct's order and are then read by position, so their
 * order must match the order of elements in the styles and shared strings parts.
 */
public class XlsxNames extends StyleReader {

    /**
     * Shared string table in file order. A cell of type s stores an index into it, so
     * readSharedStrings must run before any sheet. Plain strings are kept as core.TextRun and
     * strings with formatting runs as RichText, and readRows tells them apart with instanceof.
     */
    private ArrayList sharedStrings = new ArrayList();
    /**
     * Fonts from the styles part in file order. A cell format's fontId is an index into this list,
     * and entry 0 also becomes the environment's default font.
     */
    private ArrayList fonts = new ArrayList();
    /**
     * One FillPatternData per fill element, in file order, indexed by a cell format's fillId.
     */
    private ArrayList fillPatterns = new ArrayList();
    /**
     * One BordersData per border element, in file order, indexed by a cell format's borderId.
     */
    private ArrayList borderList = new ArrayList();
    /**
     * One CellFormat per xf element of cellXfs. It is indexed by the s attribute of cells, by a
     * row's s when customFormat is set, and by a column's style attribute. When the styles part is
     * missing it holds only the book's default format, so style id 0 still resolves.
     */
    private ArrayList cellFormats = new ArrayList();
    /**
     * One DxfFormat per dxf element, in file order, indexed by dxfId in conditional formatting
     * rules and colour filters.
     */
    private ArrayList dxfFormats = new ArrayList();
    /**
     * DOM of the part being parsed at the moment. Each reader that sets it clears it in a finally
     * block, so no tree is held after that reader returns.
     */
    private org.w3c.dom.Document document = null;
    /**
     * Theme colours from theme1. readColor resolves theme attributes through it, which is why
     * loadTheme runs before shared strings and styles, whose fonts and fills carry colours.
     */
    private ThemeData theme = new ThemeData();

    /**
     * Index of the sheet selected in the first workbook view, 0 by default. parseVmlShapes selects
     * this sheet again after every sheet has been read.
     */
    private int activeTab;

    /**
     * Number of sheet elements in the workbook part, set by loadSheets before the book's sheets
     * are created.
     */
    int sheetCount;

    /**
     * Maps the 1-based position of each externalReference, as a string such as "1", to the
     * resolved external book name. parseString uses it to replace [n] in defined name and cell
     * formulas, so it must be filled before either is parsed.
     */
    private Hashtable externalRefs;

    /**
     * numFmtId string to format code, from the numFmts section. readCellFormat looks here first
     * and falls back to the book's built-in formats when an id is not found.
     */
    private HashMap formatCodes = new HashMap();
    /**
     * Cache of value formats built for dxf numFmt entries. Keys are Integer ids from autoboxing,
     * so both getDxfValueFormat overloads find the same entries.
     */
    private HashMap valueFormats = new HashMap();
    /**
     * Created in loadSheets. It maps each workbook cacheId to its PivotCache and is handed to the
     * PivotTableReader of every sheet, so pivot tables can find their caches.
     */
    private PivotCacheRegistry pivotRegistry;
    /**
     * Reset for each sheet in readSheet and indexed by column. An entry is the array formula whose
     * area covered that column in the rows read so far, or null. readRows uses it to give the
     * cells of an array area the shared formula.
     */
    private ArrayFormulaInfo[] arrayFormulas;

    /**
     * A cell area paired with the parsed array formula that fills it. readRows calls contains() on
     * it to decide whether a cell without its own f element lies inside the array.
     */
    private static final class ArrayFormulaInfo extends CellArea {
        final Formula formula;

        ArrayFormulaInfo(final Formula formula, final CellArea area) {
            super(area);
            this.formula = formula;
        }
    }

    /**
     * Only passes the reader context and book on to StyleReader. All parsing is started by
     * Construct.
     */
    public XlsxNames(ReaderContext ctx, BookContext book) {
        super(ctx, book);
    }

    /**
     * Returns the cached dxf value format for id when there is one, otherwise the book's value
     * format at id. An id of -1, which readDxf uses for a missing or non-numeric numFmtId, gives
     * null.
     */
    @Override
    public ValueFormat getDxfValueFormat(int id) {
        // The int id autoboxes to Integer, the same key type the two-argument overload puts into
        // the cache.
        ValueFormat vf = (ValueFormat) valueFormats.get(id);
        Workbook book = environment.bookImpl();

        if (vf != null)
            return vf;

        if (id != -1)
            return book.getValueFormat(id);

        return null;
    }

    /**
     * Like the one-argument form, but a cache miss with a real id and a format code builds the
     * format from the code. For example, id 164 with code "0.00%" is parsed once, passed to
     * book.newValueFormat, and the result is cached, so every later dxf with id 164 gets that same
     * format even if it carries another code.
     */
    public ValueFormat getDxfValueFormat(int id, String formatString) {
        ValueFormat vf = (ValueFormat) valueFormats.get(id);
        Workbook book = environment.bookImpl();

        if (vf != null)
            return vf;

        if (id != -1 && formatString != null) {
            vf = new ValueFormat();
            // The format code is parsed with locale info fetched by the same fixed value that
            // readNumFormats and readCellFormat use, so dxf and cell format codes are read alike.
            LocaleInfo li = book.getGroup().getBasicLocaleInfo(1073741825);
            ReferenceBuffer rb =
                    new ReferenceBuffer(book.getGroup(), new core.TextRun(formatString));
            vf.parse(book.getGroup(), rb, null, li);
            ValueFormat ret = book.newValueFormat(vf);
            valueFormats.put(id, ret);
            return ret;
        }

        // Reached when formatString is null or id is -1. Unlike the one-argument overload, id -1
        // is passed on to the book here instead of giving null.
        return book.getValueFormat(id);
    }

    /**
     * Reads the whole package in a fixed order: theme, shared strings, styles, then the workbook
     * and every sheet, and then lets the book finish. Any exception, checked or runtime, is
     * wrapped in an IOException, so callers see one failure type. Errors such as AssertionError
     * pass through unwrapped.
     */
    @Override
    public void Construct() throws IOException {
        try {
            // The theme comes first because readColor, used by fonts, fills, borders and sheets,
            // looks theme colour indexes up in it.
            loadTheme();
            readSharedStrings();
            // Styles come before the sheets, because every cell, row and column style is looked up
            // by index in the lists this fills.
            readStyles();
            // Reads the workbook relations, the sheet list, names, external books and pivot
            // caches, and then every sheet part in order.
            parseVmlShapes();
            // Called only after every sheet has been read into the book.
            environment.bookImpl().finish();

        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Parses theme1 into a fresh ThemeData and also stores the theme element on the book as
     * serialized XML text. A missing or broken theme part is swallowed: theme then keeps whatever
     * it held when the failure happened, which is the empty ThemeData from construction if parsing
     * itself failed.
     */
    private void loadTheme() {
        try {
            document = XmlUtil.parseXML(packageParts.GetPart("/xl/theme/theme1.xml"));
            Element themeElement = document.getDocumentElement();
            theme = new ThemeData();
            theme.load(themeElement);

            // An identity Transformer writes the DOM element back out as XML text for
            // setThemeContent. A failure here is printed but does not undo the colours already
            // loaded.
            StringWriter writer = new StringWriter();
            try {
                TransformerFactory.newInstance().newTransformer()
                        .transform(new DOMSource(themeElement), new StreamResult(writer));
                String s = writer.toString();
                environment.bookImpl().setThemeContent(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) { /* ignore */ }
        finally {
            document = null;
        }
    }

    /**
     * Returns the ThemeData that loadTheme filled, or one that was never loaded if the theme part
     * could not be parsed.
     */
    @Override
    public ThemeData getTheme() {
        return theme;
    }

    /**
     * Maps a border style name in any letter case to its numeric code using the table below. For
     * example "mediumDashed" lowercases to "mediumdashed" and gives 8. Null or "none" gives 0. A
     * name outside the table makes get return null, and Integer.parseInt then throws
     * NumberFormatException.
     */
    private static int parseBorderStyle(String s) {
        if (s == null || s.equalsIgnoreCase("none"))
            return 0;

        // The table is rebuilt on each call. Its keys are lowercase so they match s.toLowerCase().
        HashMap styleMap = new HashMap();
        styleMap.put("none", "0");
        styleMap.put("thin", "1");
        styleMap.put("medium", "2");
        styleMap.put("dashed", "3");
        styleMap.put("dotted", "4");
        styleMap.put("thick", "5");
        styleMap.put("double", "6");
        styleMap.put("hair", "7");
        styleMap.put("mediumdashed", "8");
        styleMap.put("dashdot", "9");
        styleMap.put("mediumdashdot", "10");
        styleMap.put("dashdotdot", "11");
        styleMap.put("mediumdashdotdot", "12");
        styleMap.put("slantdashdot", "13");

        String num = (String) styleMap.get(s.toLowerCase());

        return Integer.parseInt(num);
    }

    /**
     * Reads the workbook relationships part into a table from Id to Relationship. Only worksheet,
     * chartsheet, externalLink and pivotCacheDefinition relations are kept. A macro project
     * relation is not kept; its bytes are loaded into the book instead. Errors are printed, and
     * whatever was read until then is returned.
     */
    private Hashtable readWorkbookRelations() {
        Hashtable table = new Hashtable();

        Workbook book = environment.bookImpl();
        // Cleared first, so a book whose package has no macro project relation ends with none.
        book.setMacroZipItem(null);

        try {

            document = XmlUtil.parseXML(packageParts.GetPart("/xl/_rels/workbook.xml.rels"));

            Element relationsElement = document.getDocumentElement();
            NodeList nodes = XmlUtil.getChildNodesByTagName(relationsElement, "Relationship");

            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                String type = XmlUtil.getAttribute(element, "Type");

                // Relations of the four kept types go to the else branch. Any other type is
                // dropped unless it is the macro project.
                if (!type.equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet")
                        && !type.equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartsheet")
                        && !type.equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLink")
                        && !type.equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition")
                ) {
                    if (type.equalsIgnoreCase("http://schemas.microsoft.com/office/2006/relationships/vbaProject")) {
                        XmlUtil.getAttribute(element, "Id");
                        String fname = XmlUtil.getAttribute(element, "Target");

                        // Targets are relative to xl/, so a bare name such as vbaProject.bin
                        // becomes /xl/vbaProject.bin, while a target already starting with /xl/ is
                        // kept.
                        if (!fname.startsWith("/xl/"))
                            fname = "/xl/" + fname;

                        ZipEntry entry = packageParts.GetZipEntry(fname);
                        InputStream m_inputStream = packageParts.GetPart(fname);

                        // available() sizes the buffer, and the loop keeps calling read because
                        // one call may return fewer bytes than asked. It stops when read returns 0
                        // or -1, which includes the case of a full buffer, where the remaining
                        // length is 0.
                        int sizeOfBytes = m_inputStream.available();
                        byte[] bytes = new byte[sizeOfBytes];
                        int offset = 0;
                        int readThisTime = 0;
                        while ((readThisTime = m_inputStream.read(bytes,
                                offset, sizeOfBytes - offset)) > 0) {
                            offset += readThisTime;
                        }

                        // The item is stored under the zip entry's own name, together with the raw
                        // bytes read above.
                        ZipArchiveItem item = new ZipArchiveItem(entry.getName(),
                                bytes);
                        book.setMacroZipItem(item);
                    }
                } else {
                    String id = XmlUtil.getAttribute(element, "Id");
                    String target = XmlUtil.getAttribute(element, "Target");
                    table.put(id, new Relationship(target, type));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            document = null;
        }

        return table;
    }

    /**
     * Reads any relationships part into a RelationTable from Id to a Relationship of target and
     * type. Returns null when parseXML yields no document. On a read or parse exception the error
     * is printed, and the empty or partly filled table is returned.
     */
    private RelationTable readRelations(String name) {
        RelationTable table = new RelationTable();

        try {

            document = XmlUtil.parseXML(packageParts.GetPart(name));
            if (document == null)
                return null;

            Element relationsElement = document.getDocumentElement();
            NodeList nodes = XmlUtil.getChildNodesByTagName(relationsElement, "Relationship");

            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                String type = XmlUtil.getAttribute(element, "Type");
                String id = XmlUtil.getAttribute(element, "Id");
                String target = XmlUtil.getAttribute(element, "Target");
                table.Add(id, new Relationship(target, type));
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            document = null;
        }

        return table;
    }

    /**
     * Reads the workbook part: the sheet list with names, visibility and chart sheet flags, the
     * first workbook view, the code name and workbook protection, then external references,
     * defined names and pivot caches. Returns the sheet part paths in workbook order, or null
     * after printing the error if anything throws on the way.
     */
    private String[] loadSheets(Hashtable rels) {
        // The arrays are sized by rels.size(). That count also includes externalLink and pivot
        // cache relations, so only the first nsheet slots are filled.
        int nsheets = rels.size();
        int nsheet = 0;
        String[] sheetnames = new String[nsheets];
        String[] sheetfiles = new String[nsheets];
        int[] jshiddens = new int[nsheets];
        int[] jstypes = new int[nsheets];

        try {
            document = XmlUtil.parseXML(packageParts.GetPart("/xl/workbook.xml"));

            Element root = document.getDocumentElement();
            Element sheetsElement = XmlUtil.getChildNodeByTagName(root, "sheets");
            NodeList sheetElements = XmlUtil.getChildNodesByTagName(sheetsElement, "sheet");

            for (int i = 0; i < sheetElements.getLength(); i++) {
                Element element = (Element) sheetElements.item(i);
                String name = XmlUtil.getAttribute(element, "name");
                String state = XmlUtil.getAttribute(element, "state");
                String sheetId = XmlUtil.getAttribute(element, "sheetId");
                // r:id is looked up in rels below to find the part that holds this sheet.
                String rId = XmlUtil.getAttribute(element, "r:id");
                int id = Integer.parseInt(sheetId);

                --id;

                // Stores 0 for visible, 1 for hidden and 2 for very hidden, as parseSheetState
                // returns them.
                jshiddens[nsheet] = parseSheetState(state);
                sheetnames[nsheet] = name;
                Relationship rel = (Relationship) rels.get(rId);
                // CombinePath joins the relation target to xl/, and the leading slash makes it a
                // package path of the same form that GetPart is called with elsewhere in this
                // class.
                sheetfiles[nsheet] = "/" + CombinePath("xl/", rel.getTarget());

                // Chart sheet relations mark the slot with type 1, so that sheet is turned into a
                // chart sheet once the book's sheets exist.
                if (rel.getType().equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartsheet")) {
                    jstypes[nsheet] = 1;
                }

                nsheet++;
            }

            // Defaults used when there is no workbookView: the first tab active and shown first, a
            // tab ratio of 600, and a window of 100 by 100 at the origin.
            activeTab = 0;
            int firstSheet = 0;
            boolean minimized = false;
            boolean showSheetTabs = true;
            int tabRatio = 600;
            int visibility = 0;
            int windowHeight = 100;
            int windowWidth = 100;
            int windowLeft = 0;
            int windowTop = 0;

            Element bookViews = XmlUtil.getChildNodeByTagName(root, "bookViews");

            if (bookViews != null) {
                // Only the workbookView that getChildNodeByTagName returns is read, and book view
                // info is set up only when it exists.
                Element workbookView = XmlUtil.getChildNodeByTagName(bookViews, "workbookView");
                if (workbookView != null) {
                    activeTab = 0;

                    if (XmlUtil.hasAttribute(workbookView, "activeTab"))
                        activeTab = XmlUtil.getAttributeAsInt(workbookView, "activeTab");

                    if (XmlUtil.hasAttribute(workbookView, "firstSheet"))
                        firstSheet = XmlUtil.getAttributeAsInt(workbookView, "firstSheet");

                    if (XmlUtil.hasAttribute(workbookView, "minimized"))
                        minimized = XmlUtil.getAttributeAsBoolean(workbookView, "minimized");

                    if (XmlUtil.hasAttribute(workbookView, "showSheetTabs"))
                        showSheetTabs = XmlUtil.getAttributeAsBoolean(workbookView, "showSheetTabs");

                    if (XmlUtil.hasAttribute(workbookView, "tabRatio"))
                        tabRatio = XmlUtil.getAttributeAsInt(workbookView, "tabRatio");

                    if (XmlUtil.hasAttribute(workbookView, "windowHeight"))
                        windowHeight = XmlUtil.getAttributeAsInt(workbookView, "windowHeight");

                    if (XmlUtil.hasAttribute(workbookView, "windowWidth"))
                        windowWidth = XmlUtil.getAttributeAsInt(workbookView, "windowWidth");

                    if (XmlUtil.hasAttribute(workbookView, "xWindow"))
                        windowLeft = XmlUtil.getAttributeAsInt(workbookView, "xWindow");

                    if (XmlUtil.hasAttribute(workbookView, "yWindow"))
                        windowTop = XmlUtil.getAttributeAsInt(workbookView, "yWindow");

                    // The window is passed as left, top, right and bottom. For example, xWindow
                    // 120 with windowWidth 28800 gives a right edge of 28920. The tab ratio is
                    // given in thousandths, so 600 becomes 0.6.
                    environment.getBookViewInfo().init(windowLeft, windowTop,
                            windowLeft + windowWidth, windowTop + windowHeight,
                            activeTab, firstSheet, ((double) tabRatio) / 1000., false, minimized,
                            showSheetTabs ? (short) 1 : (short) 0);
                }
            }


            // sheetCount and setNumSheets must be set before getSheetImpl(i) is used in the loop
            // below.
            sheetCount = nsheet;

            // Holds the sheet part paths in workbook order, not the display names. This is the
            // array returned to parseVmlShapes.
            String[] sheet_names = new String[nsheet];
            environment.setNumSheets(sheetCount);

            for (int i = 0; i < nsheet; i++) {
                Worksheet sheet = environment.bookImpl().getSheetImpl(i);
                sheet.setSheetName(sheetnames[i], false, false);
                sheet.setHiddenState((short) jshiddens[i]);
                sheet_names[i] = sheetfiles[i];
                if (jstypes[i] == 1)
                    sheet.initChartSheet();
            }

            // Sheet 0 is current while names, external books and pivot caches are read.
            // parseVmlShapes later switches the current sheet for each sheet part.
            environment.setSheet(0);

            Workbook book = environment.bookImpl();

            Element workbookPr = XmlUtil.getChildNodeByTagName(root, "workbookPr");
            if (workbookPr != null && XmlUtil.hasAttribute(workbookPr, "codeName"))
                book.setCodeName(XmlUtil.getAttribute(workbookPr, "codeName"));

            // Protection is applied only when structure or windows are locked. A password hash
            // without either lock is not stored.
            Element bookProtection = XmlUtil.getChildNodeByTagName(root, "workbookProtection");
            if (bookProtection != null) {
                boolean lockStructure = false;
                boolean lockWindows = false;
                int password = 0;

                if (XmlUtil.hasAttribute(bookProtection, "lockStructure")) {
                    lockStructure = XmlUtil.getAttributeAsBoolean(bookProtection, "lockStructure");
                }
                if (XmlUtil.hasAttribute(bookProtection, "lockWindows")) {
                    lockWindows = XmlUtil.getAttributeAsBoolean(bookProtection, "lockWindows");
                }

                if (XmlUtil.hasAttribute(bookProtection, "workbookPassword")) {
                    // The password attribute is hexadecimal, so for example "CC1A" parses to
                    // 52250.
                    password = (int) Long.parseLong(XmlUtil.getAttribute(bookProtection, "workbookPassword"), 16);
                }
                if (lockStructure || lockWindows) {
                    // The structure lock and the windows lock are packed into the top two bits of
                    // one int, so setting both gives 0xC0000000.
                    book.setProtection(true, null,
                            (lockStructure ? Integer.MIN_VALUE : 0) |
                                    (lockWindows ? 1073741824 : 0));
                    // The cast to short keeps the low 16 bits, so 52250 is stored as -13286.
                    book.m_nPasswordHash = (short) password;
                }
            }

            // Made here because readPivotCaches below and every sheet's pivot table reader need
            // it.
            pivotRegistry = new PivotCacheRegistry(this, book);
            // External references are read before defined names, because parseString, applied to
            // every name formula, looks bracketed indexes up in externalRefs.
            externalRefs = readExternalReferences(root, rels);

            Element definedNamesElement = XmlUtil.getChildNodeByTagName(root, "definedNames");

            if (definedNamesElement != null) {
                NodeList definedNameElements = XmlUtil.getChildNodesByTagName(definedNamesElement, "definedName");

                for (int i = 0; i < definedNameElements.getLength(); i++) {
                    Element element = (Element) definedNameElements.item(i);
                    String name = XmlUtil.getAttribute(element, "name");

                    // Built-in names carry the _xlnm. prefix, so for example _xlnm.Print_Area is
                    // stored as Print_Area.
                    if (name.startsWith("_xlnm."))
                        name = name.substring(6);

                    // -1 means the name has book scope. A localSheetId binds the name to the sheet
                    // at that index.
                    int tabIndex = -1;
                    if (XmlUtil.hasAttribute(element, "localSheetId")) {
                        tabIndex = XmlUtil.getAttributeAsInt(element, "localSheetId");
                    }

                    // parseString replaces [n] external book indexes with book names before the
                    // formula text reaches the parser.
                    String nameFormula = parseString(XmlUtil.getValue(element));

                    try {
                        // A missing formula becomes #REF!, so every defined name has text to
                        // parse.
                        if (nameFormula == null)
                            nameFormula = "#REF!";
                        // The parser takes #REF! alone, but not after a sheet name.
                        else if (nameFormula.indexOf("!#REF") != -1)
                            nameFormula = "#REF!";

                        if (name.equalsIgnoreCase("BoundsCheck.IPM.RAWR.LOAD.ON")) {
                            int j = 0;
                            j++;
                        }

                        Worksheet sheet = null;

                        if (tabIndex != -1) {
                            sheet = book.getSheet(tabIndex);
                        }

                        // the defined name is created before its formula is parsed
                        DefinedName sn = book.makeDefinedName(book.getDefinedNameCount());

                        try {
                            ReferenceBuffer rb = book.getGroup().getStringParser(nameFormula);

                            // Parsed with no sheet, at row 0 and column 0, with fixed parser flags
                            // and locale info. The name and the sheet scope are set only after a
                            // successful parse.
                            sn.setFormula(book.getCalcEngine().parse(rb, book, null,
                                    0, 0,
                                    4198400, null,
                                    book.getGroup().getBasicLocaleInfo(536870912)));
                            sn.setName(name);
                            sn.m_sheet = sheet;
                        } catch (FormulaParseException ja) {
                            // if it won't parse continue
                            System.out.println("name:" + name + " nameFormula:" + nameFormula);
                        }

                        // These attributes are applied even when the formula did not parse.
                        if (XmlUtil.hasAttribute(element, "hidden"))
                            sn.setHidden(XmlUtil.getAttributeAsBoolean(element, "hidden"));

                        if (XmlUtil.hasAttribute(element, "function"))
                            sn.setFunction(XmlUtil.getAttributeAsBoolean(element, "function"));

                        if (XmlUtil.hasAttribute(element, "functionGroupId"))
                            sn.setFunctionGroup(XmlUtil.getAttributeAsInt(element, "functionGroupId"));

                        if (XmlUtil.hasAttribute(element, "vbProcedure"))
                            sn.setProc(XmlUtil.getAttributeAsBoolean(element, "vbProcedure"));

                    } catch (CellException e) {
                    }
                }
            }

            // Pivot caches are read last, since they need pivotRegistry and the relations table.
            Element pivotCaches = XmlUtil.getChildNodeByTagName(root, "pivotCaches");

            if (pivotCaches != null) {
                readPivotCaches(book, pivotCaches, rels);
            }

            return sheet_names;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            document = null;
        }

        // Reached only after an exception was caught and printed above.
        return null;
    }

    /**
     * Compares without letter case. Null or an unknown state counts as visible, 0.
     */
    private int parseSheetState(String state) {
        if (state != null) {
            if (state.equalsIgnoreCase("visible")) {
                return 0;
            } else if (state.equalsIgnoreCase("hidden")) {
                return 1;
            } else if (state.equalsIgnoreCase("veryHidden")) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * Works in two passes. First, each pivotCache element makes a book pivot cache, registers it
     * under its cacheId and records its r:id at the cache's book index. Second, each cache
     * definition part and its relations are read, and a cache whose read returns null is removed
     * from both the book and the registry. A missing cacheId or r:id throws FormulaException,
     * which loadSheets catches.
     */
    private void readPivotCaches(final Workbook book,
                                 final Element pivotCaches,
                                 final Hashtable rels
    ) throws Exception {
        final ArrayList rIdList = new ArrayList();
        final ArrayList caches = new ArrayList();
        final NodeList pivotCacheElements = XmlUtil.getChildNodesByTagName(pivotCaches, "pivotCache");
        for (int i = 0; i < pivotCacheElements.getLength(); i++) {
            Element element = (Element) pivotCacheElements.item(i);
            int id = -1;
            String rId = null;

            if (XmlUtil.hasAttribute(element, "cacheId")) {
                id = XmlUtil.getAttributeAsInt(element, "cacheId");
            }

            if (XmlUtil.hasAttribute(element, "r:id")) {
                rId = XmlUtil.getAttribute(element, "r:id");
            }

            // Both attributes are required. The first element missing one aborts the remaining
            // pivot caches and the rest of loadSheets.
            if (id < 0 || rId == null) {
                throw new FormulaException();
            }

            PivotCache pivotCache = book.makePivotCache();

            pivotRegistry.add(id, pivotCache);
            // cacheIds are kept as strings in element order. The second pass reads caches.get(i)
            // alongside book pivot cache i.
            caches.add(String.valueOf(id));

            final int index = pivotCache.getIndex();

            // rIdList is padded with nulls up to the cache's book index, so set() can place the
            // r:id there. For example, index 2 on an empty list adds three nulls.
            while (rIdList.size() <= index) {
                rIdList.add(null);
            }

            rIdList.set(index, rId);
        }

        for (int i = 0; i < rIdList.size(); i++) {
            PivotCache pivotCache = book.getPivotCache(i);

            // The cache definition path is joined to xl/ without a leading slash. The slash is
            // added when the part and its relations part are opened.
            final String path = CombinePath("xl/", ((Relationship)rels.get((String) rIdList.get(i))).getTarget());
            final String rPath = GetCorrespondingRelations(path);

            RelationTable relations = readRelations("/" + rPath);
            Document cacheDocument = XmlUtil.parseXML(packageParts.GetPart("/" + path));
            Element recordCacheDefinition = cacheDocument.getDocumentElement();

            // A null result drops the cache. cacheIds were stored as strings, so they are turned
            // back into Integer for removeCache.
            if (pivotRegistry.read(pivotCache, recordCacheDefinition, relations, packageParts, "/" + path) == null) {
                book.removePivotCache(pivotCache);
                pivotRegistry.removeCache(Integer.valueOf((String) caches.get(i)));
            }
        }
    }

    /**
     * Replaces the numeric external reference indices in brackets by the external book names.
     */
    @Override
    String parseString(String nameFormula) {
        String result = "";
        int search = 0;

        found:
        {
            while (true) {
                // Scans from left to right, finding the next [ and the next ] at or after search.
                // When the text between them is an integer whose string form is a key of
                // externalRefs, the book name is spliced in and scanning continues after it. The
                // first bracket pair that is not a known integer index, or a ] that comes before
                // the next [, ends the scan, and the text is returned as changed so far.
                int startIndex = nameFormula.indexOf("[", search);
                int endIndex = nameFormula.indexOf("]", search);

                String id = "";

                boolean findInt = false;

                if (startIndex != -1 && endIndex != -1 && startIndex <= endIndex) {
                    try {
                        id = nameFormula.substring(startIndex + 1, endIndex);
                        // Only an integer between the brackets counts as an external index. Text
                        // such as [abc] or an empty pair [] stops the scan.
                        Integer.parseInt(id);
                        findInt = true;
                    } catch (NumberFormatException nfe) {
                    }
                }

                if (!findInt)
                    break found;

                // The key must match exactly: [01] parses as an integer, but it finds nothing
                // under "1" and so stops the scan.
                String strExternalBook = (String) externalRefs.get(id);

                if (strExternalBook == null)
                    break found;

                // The brackets are kept and only the text between them is replaced. With "1"
                // mapped to "Book2", "[1]Sheet1!A1" becomes "[Book2]Sheet1!A1".
                nameFormula = nameFormula.substring(0, startIndex + 1) +
                        strExternalBook +
                        nameFormula.substring(endIndex);
                // Moves past the inserted name. In the example, startIndex 0 and endIndex 2 with
                // the 5-letter "Book2" give search 7, past the new ] at index 6.
                search = endIndex + strExternalBook.length();
            }
        }

        return nameFormula;
    }

    /**
     * Streams the styles part and hands each top-level section to its reader; sections not in the
     * switch, such as cellStyleXfs, are skipped. cellXfs entries index the fonts, fills and
     * borders lists, so those sections must come before cellXfs in the file. Exceptions are
     * printed and end the reading, leaving the lists with what was read.
     */
    private void readStyles() {
        try {
            InputStream inputStream = packageParts.GetPart("/xl/styles.xml");
            if (inputStream == null) {
                // Without a styles part, the book's default format becomes the only cell format,
                // so the default style id 0 still resolves.
                cellFormats.add(environment.bookImpl().getDefaultFormat());
                return;
            }
            XmlReaderFactory factory = new XmlReaderFactory();
            // The default namespace is the SpreadsheetML main namespace, with the r and mc
            // prefixes. readSheet, readSharedStrings and readExternalBook set up the same
            // namespaces.
            XmlNamespaces xmlNamespaces = new XmlNamespaces("http://schemas.openxmlformats.org/spreadsheetml/2006/main");
            xmlNamespaces.add("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
            xmlNamespaces.add("mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
            XmlElementReader reader = factory.createXMLReader(xmlNamespaces, Element4Style.class, Attribute4Style.class, inputStream);

            for (Element4Style element4Style: (Iterable<Element4Style>) reader.childElements()) {
                switch (element4Style) {
                    case colors: readColors(reader); break;
                    case numFmts: readNumFormats(reader); break;
                    case fonts: readFonts(reader); break;
                    case fills: readFills(reader); break;
                    case borders: readBorders(reader); break;
                    case cellXfs: readCellFormats(reader); break;
                    case dxfs: readDxfs(reader); break;
                }
            }
        } catch (Exception oe) {
            oe.printStackTrace();
        }
    }

    /**
     * Replaces palette entries from index 0 upward with each rgbColor under indexedColors, in
     * order. An rgbColor without rgb is skipped and does not take an index. For example,
     * "FF000000" parses as a long, and the int cast keeps the top byte, giving 0xFF000000.
     */
    private void readColors(final XmlElementReader reader) throws XmlParseException, FormulaException {
        int colorIndex = 0;

        for (Element4Style element4Style: (Iterable<Element4Style>) reader.childElements(Element4Style.indexedColors)) {
            if (element4Style == Element4Style.indexedColors) {
                for (Element4Style style: (Iterable<Element4Style>) reader.childElements(Element4Style.rgbColor)) {
                    if (style == Element4Style.rgbColor) {
                        final String rgb = XmlUtil.getAttribute(reader, Attribute4Style.rgb);
                        if (rgb != null) {
                            final int colorRGB = (int) Long.parseLong(rgb, 16);
                            environment.getBook().getPalette().setRGB(colorIndex++, colorRGB);
                        }
                    } else {
                        // childElements is given the only tag expected here, so any other constant
                        // ends the reading with an AssertionError. That is an Error, so neither
                        // readStyles nor Construct catches it.
                        throw new AssertionError();
                    }
                }
            } else {
                throw new AssertionError();
            }
        }
    }

    /**
     * Records each numFmt's code under its id string for readCellFormat. For a numeric id it also
     * makes sure the book has value formats at every index up to that id, and parses the code into
     * the one at that id. For example, numFmtId 164 creates any missing formats 0 through 164 and
     * then parses into 164.
     */
    private void readNumFormats(final XmlElementReader reader) throws XmlParseException {
        for (Element4Style element4Style: (Iterable<Element4Style>) reader.childElements(Element4Style.numFmt)) {
            if (element4Style == Element4Style.numFmt) {
                String numFmtId = null;
                // A numFmt without formatCode is treated as the text format @.
                String formatCode = "@";
                for (Attribute4Style attribute4Style: (Iterable<Attribute4Style>) reader.attributes()) {
                    switch (attribute4Style) {
                        case numFmtId: numFmtId = reader.getText(); break;
                        case formatCode: formatCode = reader.getText(); break;
                    }
                }

                // A numFmt without numFmtId is stored under a null key, and the parsing below is
                // skipped for it.
                formatCodes.put(numFmtId, formatCode);

                int id = -1;
                try { id = Integer.parseInt(numFmtId); }
                catch (Exception e) { /* eat */ }

                if (id != -1) {
                    Workbook book = environment.bookImpl();
                    // Fills gaps so that getValueFormat(id) below returns a format. Each new
                    // format passes its own index as both numeric arguments.
                    for (int i = 0; i <= id; ++i)
                        if (book.getValueFormat(i) == null)
                            book.makeValueFormat(i, i, false);

                    ValueFormat vf = environment.bookImpl().getValueFormat(id);

                    LocaleInfo li = book.getGroup().getBasicLocaleInfo(1073741825);

                    ReferenceBuffer rb =
                            new ReferenceBuffer(book.getGroup(), new core.TextRun(formatCode));
                    vf.parse(book.getGroup(), rb, null, li);
                }
            } else {
                throw new AssertionError();
            }
        }
    }

    /**
     * Each font element starts as Arial and is read through a sub-reader that uses the sheet
     * enums, because readFont, shared with rich text runs, switches on Element4Sheet. The fonts
     * list then matches fontId order. The first font sets the environment's default name and
     * height.
     */
    private void readFonts(final XmlElementReader reader) throws XmlParseException, CellException {
        for (Element4Style element4Style: (Iterable<Element4Style>) reader.childElements(Element4Style.font)) {
            Font font = new Font(null);
            font.m_name = "Arial";
            readFont(reader.getSubReader(null, Element4Sheet.class, Attribute4Sheet.class), font);

            fonts.add(font);
        }

        if (fonts.size() >= 1) {
            Font font = (Font) fonts.get(0);
            // m_nHeight is in twentieths of a point, set by readFont from sz, so sz 11 gives 220.
            environment.setDefaultFont(font.m_name, font.m_nHeight);
        }
    }

    /**
     * Makes one FillPatternData per fill element and appends it even when the fill has no pattern
     * or gradient child, so fillId indexes stay in line with file order.
     */
    private void readFills(final XmlElementReader reader) throws XmlParseException {
        for (Element4Style element4Style: (Iterable<Element4Style>) reader.childElements(Element4Style.fill)) {
            FillPatternData fpd = new FillPatternData();
            for (Element4Style style: (Iterable<Element4Style>) reader.childElements()) {
                switch (style) {
                    case patternFill: {
                        fpd.pattern = StringToFillPattern(XmlUtil.getAttribute(reader, Attribute4Style.patternType));
                        for (final Element4Style fillPatternStyle: (Iterable<Element4Style>) reader.childElements()) {
                            switch (fillPatternStyle) {
                                // Colours are read through a sub-reader with the sheet enums,
                                // because readColor switches on Attribute4Sheet.
                                case fgColor: fpd.foreground = readColor(reader.getSubReader(null, Element4Sheet.class, Attribute4Sheet.class)); break;
                                case bgColor: fpd.background = readColor(reader.getSubReader(null, Element4Sheet.class, Attribute4Sheet.class)); break;
                            }
                        }
                        break;
                    }
                    case gradientFill: {
                        readGradientFill(reader, fpd);
                        break;
                    }
                }
            }
            fillPatterns.add(fpd);
        }
    }

    /**
     * Reads a gradientFill's type, degree and path insets and collects its stop colours in stop
     * order. It then maps them to a gradient style and variant. The first two stop colours become
     * foreground and background, and the pattern is set to 51, the fixed code every gradient fill
     * here gets.
     */
    private void readGradientFill(final XmlElementReader reader, final FillPatternData fpd) throws XmlParseException {
        double top = 0;
        double bottom = 0;
        double left = 0;
        double right = 0;
        double degree = 0;
        String type = null;

        for (final Attribute4Style attribute4Style : (Iterable<Attribute4Style>) reader.attributes()) {
            switch (attribute4Style) {
                case type: type = reader.getText(); break;
                case top: top = reader.getDouble(); break;
                case bottom: bottom = reader.getDouble(); break;
                case left: left = reader.getDouble(); break;
                case right: right = reader.getDouble(); break;
                case degree: degree = reader.getDouble(); break;
            }
        }
        ArrayList colors = new ArrayList();
        for (final Element4Style element4Style : (Iterable<Element4Style>) reader.childElements(Element4Style.stop)) {
            for (final Element4Style style : (Iterable<Element4Style>) reader.childElements(Element4Style.color)) {
                colors.add(readColor(reader.getSubReader(null, Element4Sheet.class, Attribute4Sheet.class)));
            }
        }

        // Path gradients are told apart by their insets, checked in this order: all 0.5 is
        // From_Center 1, all 1 is From_Corner 4, top and bottom 1 is From_Corner 3, left and right
        // 1 is From_Corner 2, and all 0 is From_Corner 1. For example, top=bottom=1 with
        // left=right=0 gives variant 3. Any other insets leave style and variant unset.
        if (type != null && type.equalsIgnoreCase("path")) {
            if (top == 0.5 && bottom == 0.5 && left == 0.5 && right == 0.5) {
                fpd.GradientStyle = StringToExcelGradientStyle("From_Center");
                fpd.GradientVariant = 1;
            } else if (top == 1 && bottom == 1 && left == 1 && right == 1) {
                fpd.GradientStyle = StringToExcelGradientStyle("From_Corner");
                fpd.GradientVariant = 4;
            } else if (top == 1 && bottom == 1) {
                fpd.GradientStyle = StringToExcelGradientStyle("From_Corner");
                fpd.GradientVariant = 3;
            } else if (left == 1 && right == 1) {
                fpd.GradientStyle = StringToExcelGradientStyle("From_Corner");
                fpd.GradientVariant = 2;
            } else if (top == 0 && bottom == 0 && left == 0 && right == 0) {
                fpd.GradientStyle = StringToExcelGradientStyle("From_Corner");
                fpd.GradientVariant = 1;
            }

        } else {
            // A linear gradient with exactly three stops gets variant 3 and takes its direction
            // from degree 0, 45, 90 or 135. At any other angle it keeps variant 3 with no style
            // set. Other stop counts go to SetGradientStyleVariant.
            if (colors.size() == 3) {
                fpd.GradientVariant = 3;
                if (degree == 90)
                    fpd.GradientStyle = StringToExcelGradientStyle("Horizontal");
                if (degree == 135)
                    fpd.GradientStyle = StringToExcelGradientStyle("Diagonl_Down");
                if (degree == 0)
                    fpd.GradientStyle = StringToExcelGradientStyle("Vertical");
                if (degree == 45)
                    fpd.GradientStyle = StringToExcelGradientStyle("Diagonl_Up");
            } else {
                SetGradientStyleVariant(fpd, degree);
            }

        }
        // The colour list must hold at least two entries. With fewer, get throws
        // IndexOutOfBoundsException, and the styles reading stops there.
        fpd.foreground = (FontIndex)colors.get(0);
        fpd.background = (FontIndex)colors.get(1);
        fpd.pattern = 51;
    }

    /**
     * Makes one BordersData per border element, in file order, for borderId.
     */
    private void readBorders(final XmlElementReader reader) throws XmlParseException {
        for (final Element4Style element4Style : (Iterable<Element4Style>) reader.childElements(Element4Style.border)) {
            BordersData bd = new BordersData();
            boolean diagonalUp = false;
            boolean diagonalDown = false;
            boolean emptyDiagonalUpAndDown = true;
            for (final Attribute4Style attribute4Style : (Iterable<Attribute4Style>) reader.attributes()) {
                switch (attribute4Style) {
                    case diagonalUp: diagonalUp = reader.getBoolean(); emptyDiagonalUpAndDown = false; break;
                    case diagonalDown: diagonalDown = reader.getBoolean(); emptyDiagonalUpAndDown = false; break;
                }
            }

            // without diagonal attributes both diagonals are enabled
            if (emptyDiagonalUpAndDown) {
                diagonalDown = true;
                diagonalUp = true;
            }

            for (final Element4Style style : (Iterable<Element4Style>) reader.childElements()) {
                switch (style) {
                    // Side slots in BordersData are 0 top, 1 bottom, 2 left, 3 right and 4
                    // diagonal. readCellFormat copies them into the matching sides of the cell
                    // border.
                    case left: readBorderSide(reader, bd, 2); break;
                    case right: readBorderSide(reader, bd, 3); break;
                    case top: readBorderSide(reader, bd, 0); break;
                    case bottom: readBorderSide(reader, bd, 1); break;
                    case diagonal: readDiagonalBorder(reader, bd, diagonalUp, diagonalDown); break;
                }
            }

            borderList.add(bd);
        }
    }

    /**
     * A side with no style attribute, or with style none, keeps style 0, which readCellFormat
     * treats as no border. A colour is read whatever the style is, and with several color children
     * the last one wins.
     */
    private void readBorderSide(final XmlElementReader reader, final BordersData bd, final int side) throws XmlParseException {
        String styleValue = XmlUtil.getAttribute(reader, Attribute4Style.style);
        if (styleValue != null) {
            if (!styleValue.equalsIgnoreCase("none"))
                bd.BorderStyle[side] = parseBorderStyle(styleValue);
        }

        for (final Element4Style style: (Iterable<Element4Style>) reader.childElements(Element4Style.color)) {
            final XmlElementReader subReader = reader.getSubReader(null, Element4Sheet.class, Attribute4Sheet.class);
            bd.BorderColorIndex[side] = readColor(subReader);
        }
    }

    /**
     * Works like readBorderSide at slot 4, and also stores the diagonal directions that
     * readBorders worked out from the border element's attributes.
     */
    private void readDiagonalBorder(final XmlElementReader reader, final BordersData bd, boolean diagonalUp, boolean diagonalDown) throws XmlParseException {
        String styleValue = XmlUtil.getAttribute(reader, Attribute4Style.style);
        if (styleValue != null) {
            if (!styleValue.equalsIgnoreCase("none"))
                bd.BorderStyle[4] = parseBorderStyle(styleValue);
        }

        for (final Element4Style style: (Iterable<Element4Style>) reader.childElements(Element4Style.color)) {
            final XmlElementReader subReader = reader.getSubReader(null, Element4Sheet.class, Attribute4Sheet.class);
            bd.BorderColorIndex[4] = readColor(subReader);
        }

        bd.m_bDiagonalUp = diagonalUp;
        bd.m_bDiagonalDown = diagonalDown;
    }

    /**
     * Builds one CellFormat per xf in cellXfs. Each starts with vertical alignment 2, locked and
     * not hidden, using the book's font, value format and validation rule at index 0. The xf's own
     * attributes and children are then laid over these defaults.
     */
    private void readCellFormats(final XmlElementReader reader) throws CellException, XmlParseException {
        Workbook book = environment.bookImpl();

        for (Element4Style element4Style: (Iterable<Element4Style>) reader.childElements(Element4Style.xf)) {
            CellFormat cellFormat = new CellFormat();
            cellFormat.m_eVAlignment = 2;
            cellFormat.m_bLocked = true;
            cellFormat.m_bHidden = false;

            cellFormat.setFont(book.getFont(0));
            cellFormat.setValueFormat(book.getValueFormat(0));
            cellFormat.setValidationRule(book.getValidationRule(0));

            readCellFormat(reader, cellFormat);
            cellFormats.add(cellFormat);
        }
    }

    /**
     * Reads the xf attributes first, then applies the number format, font, fill and border by id,
     * and then the alignment and protection children. The ids index the lists filled earlier in
     * readStyles, so an id past their end throws IndexOutOfBoundsException. xfId and the apply
     * flags are read but not used, so every id present is applied.
     */
    private CellFormat readCellFormat(final XmlElementReader reader, final CellFormat cellFormat) throws CellException, XmlParseException {
        Workbook book = environment.bookImpl();

        String numFmtId = null;
        String fontId = null;
        String fillId = null;
        String borderId = null;
        String quotePrefix = null;
        for (final Attribute4Style attribute4Style: (Iterable<Attribute4Style>) reader.attributes()) {
            switch (attribute4Style) {
                case numFmtId: numFmtId = reader.getText(); break;
                case fontId: fontId = reader.getText(); break;
                case fillId: fillId = reader.getText(); break;
                case borderId: borderId = reader.getText(); break;
                case xfId: reader.getText(); break;
                case quotePrefix: quotePrefix = reader.getText(); break;
                case applyNumberFormat: reader.getText(); break;
                case applyFont: reader.getText(); break;
                case applyFill: reader.getText(); break;
                case applyBorder: reader.getText(); break;
                case applyAlignment: reader.getText(); break;
            }
        }

        if (numFmtId != null) {
            // Id 0 keeps the book's format 0 set in readCellFormats and leaves m_bUseFormat false.
            if (!numFmtId.equalsIgnoreCase("0")) {
                cellFormat.m_bUseFormat = true;
                String fmtString = (String)formatCodes.get(numFmtId);
                // A custom code from numFmts is parsed again for each xf that uses it, and the
                // result is passed to book.newValueFormat.
                if (fmtString != null) {
                    ValueFormat vf = new ValueFormat(0, false);
                    LocaleInfo li = book.getGroup().getBasicLocaleInfo(1073741825);
                    ReferenceBuffer rb =
                            new ReferenceBuffer(book.getGroup(), new core.TextRun(fmtString));
                    vf.parse(book.getGroup(), rb, null, li);
                    cellFormat.setValueFormat(book.newValueFormat(vf));
                } else {
                    // A built-in id that the book lacks (an East Asian format) shows as General.
                    ValueFormat vf = book.getValueFormat(Integer.parseInt(numFmtId));
                    cellFormat.setValueFormat(vf != null ? vf : book.getValueFormat(0));
                }
            }
        }

        if (fontId != null) {
            cellFormat.m_bUseFont = true;

            int fontIndex = Integer.parseInt(fontId);
            // newFont is given the font read from the styles part, and the font it returns is the
            // one the format uses.
            Font font = book.newFont((Font) fonts.get(fontIndex));
            cellFormat.setFont(font);

            if (font.getColor().getIndex() == 4)
                cellFormat.m_font.setColor(new FontIndex(0));
        }

        if (fillId != null) {
            int fillIndex = Integer.parseInt(fillId);

            FillPatternData fpd = (FillPatternData)fillPatterns.get(fillIndex);

            // Gradient style and variant are copied for plain pattern fills too, where they hold
            // whatever FillPatternData starts with.
            cellFormat.gradientStyle = fpd.GradientStyle;
            cellFormat.gradientVar = fpd.GradientVariant;
            FontIndex fgColor = fpd.foreground;
            FontIndex bgColor = fpd.background;

            cellFormat.setPattern(fpd.pattern, fgColor, bgColor);
            cellFormat.m_bUsePattern = true;
        }

        if (borderId != null) {
            cellFormat.m_bUseBorder = true;

            environment.bookImpl().getPalette();
            int index = Integer.parseInt(borderId);
            BordersData bd = (BordersData) borderList.get(index);

            // Only sides with a non-zero style are copied, so a side read as none leaves the
            // format's own border as it was. Styles are narrowed to byte, which holds the codes 0
            // to 13.
            if (bd.BorderStyle[0] != 0) {
                cellFormat.m_border.m_nTopStyle = (byte) bd.BorderStyle[0];
                cellFormat.m_border.m_nTopColor = bd.BorderColorIndex[0];
            }

            if (bd.BorderStyle[1] != 0) {
                cellFormat.m_border.m_nBottomStyle = (byte) bd.BorderStyle[1];
                cellFormat.m_border.m_nBottomColor = bd.BorderColorIndex[1];
            }

            if (bd.BorderStyle[2] != 0) {
                cellFormat.m_border.m_nLeftStyle = (byte) bd.BorderStyle[2];
                cellFormat.m_border.m_nLeftColor = bd.BorderColorIndex[2];
            }

            if (bd.BorderStyle[3] != 0) {
                cellFormat.m_border.m_nRightStyle = (byte) bd.BorderStyle[3];
                cellFormat.m_border.m_nRightColor = bd.BorderColorIndex[3];
            }

            // The diagonal directions are copied only when the diagonal has a style.
            if (bd.BorderStyle[4] != 0)
            {
                cellFormat.m_border.m_nDiagonalStyle = (byte) bd.BorderStyle[4];
                cellFormat.m_border.m_nDiagonalColor = bd.BorderColorIndex[4];

                cellFormat.m_border.m_bDiagonalUp = bd.m_bDiagonalUp;
                cellFormat.m_border.m_bDiagonalDown = bd.m_bDiagonalDown;
            }
        }

        for (final Element4Style element4Style: (Iterable<Element4Style>) reader.childElements()) {
            switch (element4Style) {
                case alignment: readAlignment(reader, cellFormat); break;
                // A protection child replaces the locked and hidden defaults from readCellFormats
                // with its own attributes.
                case protection:
                    cellFormat.m_bUseLockedAndHidden = true;
                    for (final Attribute4Style style: (Iterable<Attribute4Style>) reader.attributes()) {
                        switch (style) {
                            case locked: cellFormat.m_bLocked = reader.getBoolean(); break;
                            case hidden: cellFormat.m_bHidden = reader.getBoolean(); break;
                        }
                    }
                    break;
            }
        }

        // Only the value "1" sets the apostrophe flag; "true" or any other text leaves it off.
        if (quotePrefix != null)
            if (quotePrefix.equalsIgnoreCase("1"))
                cellFormat.IsFirstSymbolApostrophe = true;

        return cellFormat;
    }

    /**
     * Maps alignment attribute names to codes. Vertical: Top 0, Center 1, Bottom 2, justify 3,
     * distributed 4. Horizontal: General 0, Left 1, Center 2, Right 3, Fill 4, Justify 5, Across
     * or centerContinuous 6, distributed 7. Names compare without letter case, and an unknown name
     * leaves the previous value.
     */
    private void readAlignment(final XmlElementReader reader, final CellFormat cellFormat) throws CellException, XmlParseException {
        cellFormat.m_bUseAlignmentAndWrap = true;
        String vertical = null;
        String horizontal = null;
        String indent = null;
        String wrapText = null;
        String textRotation = null;
        String readingOrder = null;

        for (final Attribute4Style style : (Iterable<Attribute4Style>) reader.attributes()) {
            switch (style) {
                case vertical: vertical = reader.getText(); break;
                case horizontal: horizontal = reader.getText(); break;
                case indent: indent = reader.getText(); break;
                case wrapText: wrapText = reader.getText(); break;
                case shrinkToFit: reader.getText(); break;
                case textRotation: textRotation = reader.getText(); break;
                case readingOrder: readingOrder = reader.getText(); break;
            }
        }

        if (vertical != null) {
            if (vertical.equalsIgnoreCase("Top"))
                cellFormat.m_eVAlignment = 0;
            else if (vertical.equalsIgnoreCase("Center"))
                cellFormat.m_eVAlignment = 1;
            else if (vertical.equalsIgnoreCase("Bottom"))
                cellFormat.m_eVAlignment = 2;
            else if (vertical.equalsIgnoreCase("justify"))
                cellFormat.m_eVAlignment = 3;
            else if (vertical.equalsIgnoreCase("distributed"))
                cellFormat.m_eVAlignment = 4;
        }

        if (horizontal != null) {
            if (horizontal.equalsIgnoreCase("General"))
                cellFormat.setHorizontalAlignment((short) 0);
            else if (horizontal.equalsIgnoreCase("Left"))
                cellFormat.setHorizontalAlignment((short) 1);
            else if (horizontal.equalsIgnoreCase("Center"))
                cellFormat.setHorizontalAlignment((short) 2);
            else if (horizontal.equalsIgnoreCase("Right"))
                cellFormat.setHorizontalAlignment((short) 3);
            else if (horizontal.equalsIgnoreCase("Fill"))
                cellFormat.setHorizontalAlignment((short) 4);
            else if (horizontal.equalsIgnoreCase("Justify"))
                cellFormat.setHorizontalAlignment((short) 5);
            else if (horizontal.equalsIgnoreCase("Across") || horizontal.equalsIgnoreCase("centerContinuous"))
                cellFormat.setHorizontalAlignment((short) 6);
            else if (horizontal.equalsIgnoreCase("distributed"))
                cellFormat.setHorizontalAlignment((short) 7);
        }

        // Only "1" or "true" turn wrapping on; "0", "false" or any other text turns it off.
        if (wrapText != null)
            cellFormat.m_bWrap = wrapText.equals("1") || wrapText.equals("true");

        // textRotation goes through toRotation, so 45 stays 45, 135 becomes -45 and 255 becomes
        // 91.
        if (textRotation != null)
            cellFormat.m_eOrientation = (short) toRotation(Integer.parseInt(textRotation));

        // indent and readingOrder are parsed as plain integers, so a value that is not a number
        // throws NumberFormatException.
        if (indent != null)
            cellFormat.setIndent(Integer.parseInt(indent));

        if (readingOrder != null)
            cellFormat.m_eReadingOrder = (short) Integer.parseInt(readingOrder);
    }

    /**
     * Each dxf is created for the sheet that is current while the styles are read, and is appended
     * in file order for dxfId.
     */
    private void readDxfs(final XmlElementReader reader) throws CellException, XmlParseException {
        Worksheet sheet = environment.sheetImpl();

        XmlUtil.getAttribute(reader, Attribute4Style.count);
        for (Element4Style element4Style: (Iterable<Element4Style>) reader.childElements(Element4Style.dxf)) {
            DxfFormat dxf = new DxfFormat(sheet);
            readDxf(reader, dxf);
            dxfFormats.add(dxf);
        }
    }

    /**
     * Fills a differential format from its alignment, font, fill, border and numFmt children. For
     * each property present it sets the matching defined flag, so the dxf records which properties
     * it carries.
     */
    private void readDxf(final XmlElementReader reader, final DxfFormat dxf) throws CellException, XmlParseException {
        for (Element4Style element: (Iterable<Element4Style>) reader.childElements()) {
            switch (element) {
                case alignment: {
                    String vertical = null;
                    String horizontal = null;
                    String indent = null;
                    String wrapText = null;
                    String textRotation = null;
                    String readingOrder = null;

                    // The alignment codes match those in readAlignment. Each attribute present
                    // also sets its own defined flag.
                    dxf.setIsAlignDefined(true);

                    for (final Attribute4Style attribute4Style: (Iterable<Attribute4Style>) reader.attributes()) {
                        switch (attribute4Style) {
                            case vertical: vertical = reader.getText(); break;
                            case horizontal: horizontal = reader.getText(); break;
                            case indent: indent = reader.getText(); break;
                            case wrapText: wrapText = reader.getText(); break;
                            case shrinkToFit: reader.getText(); break;
                            case textRotation: textRotation = reader.getText(); break;
                            case readingOrder: readingOrder = reader.getText(); break;
                        }
                    }

                    if (vertical != null) {
                        dxf.setIsVAlignDefined(true);
                        if (vertical.equalsIgnoreCase("Top"))
                            dxf.setVAlignment(0);
                        else if (vertical.equalsIgnoreCase("Center"))
                            dxf.setVAlignment(1);
                        else if (vertical.equalsIgnoreCase("Bottom"))
                            dxf.setVAlignment(2);
                        else if (vertical.equalsIgnoreCase("justify"))
                            dxf.setVAlignment(3);
                        else if (vertical.equalsIgnoreCase("distributed"))
                            dxf.setVAlignment(4);
                    }

                    if (horizontal != null) {
                        dxf.setIsHAlignDefined(true);
                        if (horizontal.equalsIgnoreCase("General"))
                            dxf.setHAlignment(0);
                        else if (horizontal.equalsIgnoreCase("Left"))
                            dxf.setHAlignment(1);
                        else if (horizontal.equalsIgnoreCase("Center"))
                            dxf.setHAlignment(2);
                        else if (horizontal.equalsIgnoreCase("Right"))
                            dxf.setHAlignment(3);
                        else if (horizontal.equalsIgnoreCase("Fill"))
                            dxf.setHAlignment(4);
                        else if (horizontal.equalsIgnoreCase("Justify"))
                            dxf.setHAlignment(5);
                        else if (horizontal.equalsIgnoreCase("Across") || horizontal.equalsIgnoreCase("centerContinuous"))
                            dxf.setHAlignment(6);
                        else if (horizontal.equalsIgnoreCase("distributed"))
                            dxf.setHAlignment(7);
                    }

                    if (wrapText != null) {
                        dxf.setIsWrapDefined(true);
                        dxf.setIsWrap(wrapText.equals("1") || wrapText.equals("true"));
                    }

                    if (textRotation != null) {
                        dxf.setIsRotateDefined(true);
                        dxf.setRotation((short) toRotation(Integer.parseInt(textRotation)));
                    }

                    if (indent != null) {
                        dxf.setIsIndentDefined(true);
                        dxf.setIndent(Integer.parseInt(indent));
                    }

                    if (readingOrder != null) {
                        dxf.setIsReadingOrderDefined(true);
                        dxf.setReadingOrder((short)Integer.parseInt(readingOrder));
                    }
                    break;
                }
                case font: {
                    dxf.setIsFontDefined(true);
                    for (final Element4Style style1: (Iterable<Element4Style>) reader.childElements()) {
                        switch (style1) {
                            // b and i set bold or italic just by being present, and a val
                            // attribute on them is not read, so a b with val 0 still sets bold.
                            case b:
                                dxf.setIsFontStyleDefined(true);
                                dxf.setIsFontBoldDefined(true);
                                dxf.setIsFontBold(true);
                                break;
                            case i:
                                dxf.setIsFontStyleDefined(true);
                                dxf.setIsFontItalicDefined(true);
                                dxf.setIsFontItalic(true);
                                break;
                            // Any u element records single underline as 1, whatever its val is.
                            case u:
                                dxf.setIsFontUnderlineDefined(true);
                                dxf.setFontUnderline((short) 1);
                                break;
                            case strike: {
                                boolean strike = readBoolean(reader, Attribute4Style.val, true);
                                dxf.setIsFontStrikeoutDefined(true);
                                dxf.setIsFontStrikeout(strike);
                                break;
                            }
                            case color:

                                dxf.setIsFontColorDefined(true);
                                dxf.setFontColor(readColor(reader.getSubReader(null, Element4Sheet.class, Attribute4Sheet.class)));
                                break;
                        }
                    }
                    break;
                }
                case fill: {
                    dxf.setIsPatternDefined(true);
                    for (final Element4Style style1: (Iterable<Element4Style>) reader.childElements()) {
                        switch (style1) {
                            case patternFill: {
                                dxf.setIsFillPatternDefined(true);
                                // A patternFill without patternType is taken as pattern 1.
                                String patternType = XmlUtil.getAttribute(reader, Attribute4Style.patternType);
                                if (patternType != null) {
                                    byte pattern = (byte)StringToFillPattern(patternType);
                                    dxf.setFillPattern(pattern);
                                } else
                                    dxf.setFillPattern((byte) 1);

                                FontIndex fgColor = null;
                                FontIndex bgColor = null;
                                for (final Element4Style style2: (Iterable<Element4Style>) reader.childElements()) {
                                    switch (style2) {
                                        case fgColor: fgColor = readColor(reader.getSubReader(null, Element4Sheet.class, Attribute4Sheet.class)); break;
                                        case bgColor: bgColor = readColor(reader.getSubReader(null, Element4Sheet.class, Attribute4Sheet.class)); break;
                                    }
                                }

                                if (fgColor != null) {
                                    dxf.setIsPatternFGDefined(true);
                                    dxf.setFGColor(fgColor);
                                }

                                if (bgColor != null) {
                                    // a solid fill keeps its colour in bgColor
                                    if (dxf.getFillPattern() == 1) {
                                        dxf.setIsPatternFGDefined(true);
                                        dxf.setFGColor(bgColor);

                                        if (fgColor != null) {
                                            dxf.setIsPatternBGDefined(true);
                                            dxf.setBGColor(fgColor);
                                        }
                                    } else {
                                        dxf.setIsPatternBGDefined(true);
                                        dxf.setBGColor(bgColor);
                                    }
                                }
                                break;
                            }
                        }
                    }

                    break;
                }
                case border: {
                    dxf.setIsBorderDefined(true);

                    int color = 0;
                    String style = null;
                    for (final Element4Style side: (Iterable<Element4Style>) reader.childElements()) {
                        // style is reset for each side, so a side without a style attribute gets
                        // parseBorderStyle(null), which is 0.
                        style = null;
                        for (final Attribute4Style attribute4Style : (Iterable<Attribute4Style>) reader.attributes()) {
                            switch (attribute4Style) {
                                case style: style = reader.getText(); break;
                            }
                        }

                        // Only left, right, top and bottom are handled. Any other side, such as a
                        // diagonal, has its attributes read but is otherwise skipped.
                        switch (side) {
                            case left:
                                dxf.setIsLeftBorderDefined(true);
                                {
                                    int v = parseBorderStyle(style);
                                    dxf.getBorder().m_nLeftStyle = (byte) v;

                                    for (final Element4Style subside: (Iterable<Element4Style>) reader.childElements()) {
                                        switch (subside) {
                                            case color:
                                                final XmlElementReader subReader =
                                                        reader.getSubReader(null, Element4Sheet.class, Attribute4Sheet.class);

                                                dxf.getBorder().m_nLeftColor = readColor(subReader);
                                                break;
                                        }
                                    }
                                }
                                break;
                            case right:
                                dxf.setIsRightBorderDefined(true);
                                {
                                    int v = parseBorderStyle(style);
                                    dxf.getBorder().m_nRightStyle = (byte) v;

                                    for (final Element4Style subside: (Iterable<Element4Style>) reader.childElements()) {
                                        switch (subside) {
                                            case color:
                                                XmlElementReader subReader =
                                                        reader.getSubReader(null, Element4Sheet.class, Attribute4Sheet.class);

                                                dxf.getBorder().m_nRightColor = readColor(subReader);
                                                break;
                                        }
                                    }

                                }
                                break;
                            case top:
                                dxf.setIsTopBorderDefined(true);
                                {
                                    int v = parseBorderStyle(style);
                                    dxf.getBorder().m_nTopStyle = (byte) v;
                                    for (final Element4Style subside: (Iterable<Element4Style>) reader.childElements()) {
                                        switch (subside) {
                                            case color:
                                                XmlElementReader subReader =
                                                        reader.getSubReader(null, Element4Sheet.class, Attribute4Sheet.class);

                                                dxf.getBorder().m_nTopColor = readColor(subReader);
                                                break;
                                        }
                                    }

                                }
                                break;
                            case bottom:
                                dxf.setIsBottomBorderDefined(true);
                                {
                                    int v = parseBorderStyle(style);
                                    dxf.getBorder().m_nBottomStyle = (byte) v;

                                    for (final Element4Style subSide: (Iterable<Element4Style>) reader.childElements()) {
                                        switch (subSide) {
                                            case color:
                                                XmlElementReader subReader =
                                                        reader.getSubReader(null, Element4Sheet.class, Attribute4Sheet.class);

                                                dxf.getBorder().m_nBottomColor = readColor(subReader);
                                                break;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                    break;
                }
                // A dxf numFmt goes through getDxfValueFormat, which caches by id. A missing or
                // non-numeric id becomes -1.
                case numFmt: {
                    String numFmtId = null;
                    String formatCode = null;

                    dxf.setIsValueFormatDefined(true);

                    for (final Attribute4Style attribute4Style: (Iterable<Attribute4Style>) reader.attributes()) {
                        switch (attribute4Style) {
                            case numFmtId: numFmtId = reader.getText(); break;
                            case formatCode: formatCode = reader.getText(); break;
                        }
                    }

                    int valueFormatId = -1;
                    try { valueFormatId = Integer.parseInt(numFmtId); } catch (Exception e) { /* eat */ }

                    dxf.setValueFormat(getDxfValueFormat(valueFormatId, formatCode));
                    break;
                }
            }
        }
    }

    /**
     * Runs the workbook-level reading and then every sheet in workbook order, making each sheet
     * current before readSheet. Finally it reselects the active tab and saves view info. Relations
     * must be read first, because loadSheets resolves sheet, external book and pivot cache targets
     * through them.
     */
    private void parseVmlShapes() throws CellException, IOException, XmlParseException, SAXException, ParserConfigurationException {
        Hashtable rels = readWorkbookRelations();
        String[] sheet_names = loadSheets(rels);

        for (int i = 0; i < sheet_names.length; i++) {
            environment.setSheet(i);
            readSheet(sheet_names[i]);
        }

        // Reselected after the loop, which leaves the last sheet current.
        environment.setSheet(activeTab);
        environment.saveViewInfo();
    }

    /**
     * Called from readSheet for each sheet before any element of the sheet part is read.
     */
    private void lockSheet(final Worksheet sheet) {
        Worksheet.RWSheetImpl rwSheet = sheet.getRWSheet();

        // Default protection flags, the sheetProtection element may change them later.
        rwSheet.setObjectsLocked(true);
        rwSheet.setScenariosLocked(true);
        rwSheet.setAutoFilterLocked(true);
        rwSheet.setDeleteColumnsLocked(true);
        rwSheet.setDeleteRowsLocked(true);
        rwSheet.setFormatCellsLocked(true);
        rwSheet.setFormatColumnsLocked(true);
        rwSheet.setFormatRowsLocked(true);
        rwSheet.setInsertColumnsLocked(true);
        rwSheet.setInsertHyperlinksLocked(true);
        rwSheet.setInsertRowsLocked(true);
        rwSheet.setPivotTablesLocked(true);
        // Selecting locked and unlocked cells stays allowed, and the sheet flag stays off, until a
        // sheetProtection element sets them.
        rwSheet.setSelectLockedCellsLocked(false);
        rwSheet.setSelectUnlockedCellsLocked(false);
        rwSheet.setSheetLocked(false);
        rwSheet.setSortLocked(true);
    }

    /**
     * For each pivotTable relation of the sheet, makes a PivotRange and reads the pivot table part
     * with a reader that shares pivotRegistry, so the table can find the caches read in
     * loadSheets. A null relation table means the sheet has no pivot tables.
     */
    private void readPivotTables(final Worksheet sheet, final RelationTable rel) throws CellException, IOException, SAXException, ParserConfigurationException {
        if (rel == null)
            return;

        ArrayList pivotFiles = rel.FindRelationByContentTypes("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable");

        for (int i = 0; i < pivotFiles.size(); ++i) {
            final PivotRange pivotRange = sheet.makePivotRange();
            final PivotTableReader reader = new PivotTableReader(this, sheet, pivotRegistry);
            String t = "";
            String f = (String) pivotFiles.get(i);
            String path = CombinePath("xl/pivotCache/", f);
            String rPath = GetCorrespondingRelations(path);
            readRelations("/" + rPath);
            Element element = XmlUtil.parseXML(packageParts.GetPart("/" + path)).getDocumentElement();
            reader.read(pivotRange, element);
        }
    }

    /**
     * Returns the position of the pane name in the list: bottomRight 0, topRight 1, bottomLeft 2,
     * topLeft 3. Names compare without letter case, and an unknown name gives 0.
     */
    int parseCorner(String str) {
        String[] corners = {
                "bottomRight",
                "topRight",
                "bottomLeft",
                "topLeft"
        };

        for (int i = 0; i < corners.length; i++) {
            if (str.equalsIgnoreCase(corners[i]))
                return i;
        }

        return 0;
    }

    /**
     * Gives operator codes 0 to 5. Null or an unknown name gives 0, the same as lessThan.
     * readCustomFilters adds 1 to the result.
     */
    private int parseOperator(String str) {
        if (str != null) {
            if (str.equalsIgnoreCase("lessThan")) {
                return 0;
            } else if (str.equalsIgnoreCase("equal")) {
                return 1;
            } else if (str.equalsIgnoreCase("lessThanOrEqual")) {
                return 2;
            } else if (str.equalsIgnoreCase("greaterThan")) {
                return 3;
            } else if (str.equalsIgnoreCase("notEqual")) {
                return 4;
            } else if (str.equalsIgnoreCase("greaterThanOrEqual")) {
                return 5;
            }
        }

        return 0;
    }

    /**
     * Null means between, and an unknown name gives -1.
     */
    private int parseValidationOperator(String str) {
        if (str == null)
            return DataValidation.eBetween;
        else if (str.equalsIgnoreCase("between"))
            return DataValidation.eBetween;
        else if (str.equalsIgnoreCase("notBetween"))
            return DataValidation.eNotBetween;
        else if (str.equalsIgnoreCase("equal"))
            return DataValidation.eEqual;
        else if (str.equalsIgnoreCase("notEqual"))
            return DataValidation.eNotEqual;
        else if (str.equalsIgnoreCase("greaterThan"))
            return DataValidation.eGreater;
        else if (str.equalsIgnoreCase("lessThan"))
            return DataValidation.eLess;
        else if (str.equalsIgnoreCase("greaterThanOrEqual"))
            return DataValidation.eGreaterOrEqual;
        else if (str.equalsIgnoreCase("lessThanOrEqual"))
            return DataValidation.eLessOrEqual;
        else
            return -1;
    }

    /**
     * Null means stop, and an unknown name gives -1.
     */
    private int parseErrorStyle(String str) {
        if (str == null)
            return DataValidation.eStop;
        else if (str.equalsIgnoreCase("stop"))
            return DataValidation.eStop;
        else if (str.equalsIgnoreCase("warning"))
            return DataValidation.eWarning;
        else if (str.equalsIgnoreCase("information"))
            return DataValidation.eInfo;
        else
            return -1;
    }

    /**
     * Null, none and any unknown type all give eAny. list maps to eUser and custom to eFormula.
     */
    private int parseValidationType(String str) {
        if (str == null)
            return DataValidation.eAny;
        else if (str.equalsIgnoreCase("none"))
            return DataValidation.eAny;
        else if (str.equalsIgnoreCase("whole"))
            return DataValidation.eInteger;
        else if (str.equalsIgnoreCase("decimal"))
            return DataValidation.eDecimal;
        else if (str.equalsIgnoreCase("list"))
            return DataValidation.eUser;
        else if (str.equalsIgnoreCase("date"))
            return DataValidation.eDate;
        else if (str.equalsIgnoreCase("time"))
            return DataValidation.eTime;
        else if (str.equalsIgnoreCase("textLength"))
            return DataValidation.eTextLength;
        else if (str.equalsIgnoreCase("custom"))
            return DataValidation.eFormula;
        else
            return DataValidation.eAny;
    }

    /**
     * Returns the position in a fixed list of 17 icon set names, 0 to 16. An unknown name gives 0,
     * the same as 3Arrows.
     */
    private int parseIconSet(String str) {
        if (str.equalsIgnoreCase("3Arrows"))
            return 0;
        else if (str.equalsIgnoreCase("3ArrowsGray"))
            return 1;
        else if (str.equalsIgnoreCase("3Flags"))
            return 2;
        else if (str.equalsIgnoreCase("3TrafficLights1"))
            return 3;
        else if (str.equalsIgnoreCase("3TrafficLights2"))
            return 4;
        else if (str.equalsIgnoreCase("3Signs"))
            return 5;
        else if (str.equalsIgnoreCase("3Symbols"))
            return 6;
        else if (str.equalsIgnoreCase("3Symbols2"))
            return 7;
        else if (str.equalsIgnoreCase("4Arrows"))
            return 8;
        else if (str.equalsIgnoreCase("4ArrowsGray"))
            return 9;
        else if (str.equalsIgnoreCase("4RedToBlack"))
            return 10;
        else if (str.equalsIgnoreCase("4Rating"))
            return 11;
        else if (str.equalsIgnoreCase("4TrafficLights"))
            return 12;
        else if (str.equalsIgnoreCase("5Arrows"))
            return 13;
        else if (str.equalsIgnoreCase("5ArrowsGray"))
            return 14;
        else if (str.equalsIgnoreCase("5Rating"))
            return 15;
        else if (str.equalsIgnoreCase("5Quarters"))
            return 16;
        else
            return 0;
    }

    /**
     * num 0, min 1, max 2, percent 3, formula 4, percentile 5. An unknown name gives 0, the same
     * as num.
     */
    private int parseCfvoType(String str) {
        if (str.equalsIgnoreCase("num"))
            return 0;
        else if (str.equalsIgnoreCase("min"))
            return 1;
        else if (str.equalsIgnoreCase("max"))
            return 2;
        else if (str.equalsIgnoreCase("percent"))
            return 3;
        else if (str.equalsIgnoreCase("formula"))
            return 4;
        else if (str.equalsIgnoreCase("percentile"))
            return 5;
        else
            return 0;
    }

    /**
     * Returns a new array with the same runtime component type and length newSize, copying the
     * first min(old length, newSize) elements. For example, growing length 3 to 5 keeps 0 to 2 and
     * leaves 3 and 4 null. Because the component type is kept, readRows can cast the result back
     * to ArrayFormulaInfo[].
     */
    public static Object[] makeNewArray(Object old[], int newSize) {
        @SuppressWarnings("unchecked")
		Class<Object> cls = (Class<Object>) old.getClass().getComponentType();
        Object news[] = (Object[]) java.lang.reflect.Array.newInstance(cls, newSize);
        System.arraycopy(old, 0, news, 0, Math.min(old.length, newSize));

        return news;
    }

    /**
     * Creates a formula cell at row and col through the sheet and attaches the parsed formula. It
     * is used both for cells with their own f element and for cells inside an array area.
     */
    private FormulaCell addFormulaCell(Worksheet sheet, int row, int col, Formula biffData) {
        FormulaCell cell = (FormulaCell) sheet.newCalcCell(row, col, false, true, false);
        cell.setFormula(biffData);
        return cell;
    }

    /**
     * array 0, dataTable 1, normal 2, shared 3. An unknown type gives 0, so it is handled as an
     * array formula.
     */
    int parseCellType(String type) {
        if (type.equalsIgnoreCase("array"))
            return 0;
        else if (type.equalsIgnoreCase("dataTable"))
            return 1;
        else if (type.equalsIgnoreCase("normal"))
            return 2;
        else if (type.equalsIgnoreCase("shared"))
            return 3;
        else
            return 0;
    }

    /**
     * The error name arrives with #, /, ! and ? already removed by readRows: "#DIV/0!" arrives as
     * DIV0 and gives 1, and "#N/A" as NA gives 6. Unknown names also give 6.
     */
    int parseErrorCode(String value) {
        if (value.equalsIgnoreCase("NULL"))
            return 0;
        else if (value.equalsIgnoreCase("DIV0"))
            return 1;
        else if (value.equalsIgnoreCase("VALUE"))
            return 2;
        else if (value.equalsIgnoreCase("REF"))
            return 3;
        else if (value.equalsIgnoreCase("NAME"))
            return 4;
        else if (value.equalsIgnoreCase("NUM"))
            return 5;
        else if (value.equalsIgnoreCase("NA"))
            return 6;
        else
            return 6;
    }

    /**
     * b 0, e 1, inlineStr 2, n 3, s 4, str 5. An unknown type counts as a number, 3, the same code
     * readRows uses when t is missing.
     */
    int parseCellDataType(String value) {
        if (value.equalsIgnoreCase("b"))
            return 0;
        else if (value.equalsIgnoreCase("e"))
            return 1;
        else if (value.equalsIgnoreCase("inlineStr"))
            return 2;
        else if (value.equalsIgnoreCase("n"))
            return 3;
        else if (value.equalsIgnoreCase("s"))
            return 4;
        else if (value.equalsIgnoreCase("str"))
            return 5;
        else
            return 3;
    }

    /**
     * Converts text rotation. Values 0 to 90 are kept. Values 91 to 180 become 90 minus the value,
     * so 135 gives -45 and 180 gives -90. 255 becomes 91, and any other value above 180 becomes 0.
     */
    private int toRotation(final int r) {
        if (r > 90) {
            if (r > 180) {
                // 255 marks stacked text
                if (r == 255) {
                    return 91;
                } else {
                    return 0;
                }
            }

            return 90 - r;
        } else
            return r;
    }

    /**
     * Reads one worksheet part into the current sheet. It resets array formula tracking and
     * protection defaults, empties the print header and footer, reads the sheet's relations, and
     * handles the sheet elements in document order. It then finishes row and column info and reads
     * pivot tables. If there is a sheetProtection element, protection is suspended after it and
     * resumed with the returned flags at the end; without one, resume gets 0.
     */
    private void readSheet(String sheetName) throws CellException, XmlParseException, IOException, SAXException, ParserConfigurationException {

        try {
            final Worksheet sheet = environment.sheetImpl();
            // A fresh, empty table for each sheet, so array areas from an earlier sheet are not
            // matched here.
            arrayFormulas = new ArrayFormulaInfo[0];
            // Protection defaults are set before the elements are read, so readSheetProtection can
            // replace them.
            lockSheet(sheet);

            // The header and footer start empty for each sheet, and a headerFooter element sets
            // them again.
            sheet.getPrintInfo().setHeader("");
            sheet.getPrintInfo().setFooter("");

            int i = sheetName.lastIndexOf("/");
            // The relations part sits in a _rels folder beside the sheet part, so
            // /xl/worksheets/sheet1.xml gives /xl/worksheets/_rels/sheet1.xml.rels.
            String relationsFile = sheetName.substring(0, i) + "/_rels" + sheetName.substring(i) + ".rels";
            // May be null when readRelations finds no document. readPivotTables returns at once on
            // a null table.
            RelationTable relations = readRelations(relationsFile);
            InputStream inputStream = packageParts.GetPart(sheetName);
            XmlReaderFactory factory = new XmlReaderFactory();
            XmlNamespaces xmlNamespaces = new XmlNamespaces("http://schemas.openxmlformats.org/spreadsheetml/2006/main");
            xmlNamespaces.add("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
            xmlNamespaces.add("mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
            XmlElementReader reader = factory.createXMLReader(xmlNamespaces, Element4Sheet.class, Attribute4Sheet.class, inputStream);
            int protectionFlags = 0;
            // Elements are handled in the order the part lists them, and elements not in the
            // switch are skipped.
            for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
                switch (element4Sheet) {
                    case dimension: readDimension(reader); break;
                    case sheetViews: try { readSheetViews(reader); } catch (UnsupportedOperationException e) { /* SheetViewInfo cannot take the views yet */ } break;
                    case sheetPr: readSheetPr(reader); break;
                    case sheetFormatPr: readSheetFormat(reader); break;
                    case sheetData: readRows(reader); break;
                    case mergeCells: readMergeCells(reader); break;
                    case cols: readColumns(reader); break;
                    case pageMargins: readPageMargins(reader); break;
                    case autoFilter: readAutoFilter(reader); break;
                    case printOptions: readPrintOptions(reader); break;
                    case pageSetup: readPageSetup(reader); break;
                    case headerFooter: readHeaderFooter(reader); break;
                    case rowBreaks: readRowBreaks(reader); break;
                    case colBreaks: readColBreaks(reader); break;
                    case hyperlinks: readHyperlinks(reader, relations); break;
                    case conditionalFormatting: readConditionalFormatting(reader); break;
                    case dataValidations: readDataValidations(reader); break;
                    case legacyDrawing: readLegacyDrawing(reader, relations); break;
                    case legacyDrawingHF: readLegacyDrawingHF(reader, relations); break;
                    case drawing: readDrawing(reader, relations); break;
                    case sheetProtection:
                        readSheetProtection(sheet, reader);
                        // Suspended only after the element has been read, so its flags are in
                        // place. The returned flags are kept for resumeProtection.
                        protectionFlags = sheet.suspendProtection();
                        break;
                    case controls: readControls(sheet, reader, relations); break;
                }

            }

            // Row and column info are finished once, after every element of the part has been
            // read.
            sheet.m_rowInfo.finish();
            sheet.m_colInfo.finish();

            // Pivot tables are read while protection is still suspended, and protection is resumed
            // only afterwards.
            this.readPivotTables(sheet, relations);
            sheet.resumeProtection(protectionFlags);

        } finally {
            document = null;
        }
    }


    /**
     * Streams sheetData row by row. It reads the row attributes, makes the row and its row info,
     * then turns each c element into a Cell or FormulaCell with its style and value and stores it
     * in the row. Shared formulas are kept in formulaList by si, array areas are tracked in
     * formulaRange and arrayFormulas, and cellFormaMap holds one book format per style id for the
     * whole sheet.
     */
    private void readRows(final XmlElementReader reader) throws CellException, XmlParseException {
        final Worksheet sheet = environment.sheetImpl();
        final Workbook book = environment.bookImpl();

        AddressParser addressParser = new AddressParser();

        ArrayList formulaList = new ArrayList();
        Map formulaRange = new HashMap();
        Map cellFormaMap = new HashMap();

    row:
        for (final Element4Sheet element4Sheet : (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case row: {
                    Row row = null;
                    int rr = -1;
                    int maxCellIndex = 0;
                    boolean collapsed = false;
                    boolean customFormat = false;
                    boolean customHeight = false;
                    boolean hidden = false;
                    // ht starts from the sheet default, so a row without ht compares equal to it
                    // when row info is written.
                    int ht = sheet.getDefaultRowHeight();
                    int level = 0;
                    // s is the row's style, used only when customFormat is set.
                    int s = 0;
                    for (final Attribute4Sheet attribute4Sheet: (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (attribute4Sheet) {
                            // spans may list several ranges separated by spaces, and only the
                            // first is used. It is parsed as an area and transposed, and its
                            // second column sets how many cell slots the row starts with.
                            case spans: {
                                String spans = reader.getText();
                                if (spans.indexOf(' ') != -1)
                                    spans = spans.substring(0, spans.indexOf(' '));

                                CellArea ca = addressParser.getArea(spans);
                                ca.transpose();
                                maxCellIndex = ca.getCol2();
                                break;
                            }
                            case r: rr = reader.getInt(); break;
                            case collapsed: collapsed = reader.getBoolean(); break;
                            case customFormat: customFormat = reader.getBoolean(); break;
                            case customHeight: customHeight = reader.getBoolean(); break;
                            case hidden: hidden = reader.getBoolean(); break;
                            // Heights are stored in twentieths of a point, so ht 15 gives 300.
                            case ht: ht = (int) (20 * reader.getDouble()); break;
                            case outlineLevel: level = reader.getInt(); break;
                            case s: s = reader.getInt(); break;
                        }
                    }
                    // A row element without r is skipped together with all of its cells.
                    if (rr < 0)
                        continue row;

                    // r is 1-based, so row 1 is stored at index 0.
                    row = sheet.initRow(rr - 1);

                    int size = 5000;

                    int orSize = sheet.m_rows.getSize();

                    // When r is above both 5000 and the sheet's current row count, the row array
                    // grows to r plus 5000. For example, r 7000 with size 6000 makes it 12000.
                    if (rr > size)
                        if (rr > orSize)
                            sheet.m_rows.setSize(rr + size, false);

                    // Sized up to the last spanned column; cells past it are handled by growCells
                    // below.
                    row.setSize(maxCellIndex + 1, false);

                    // Row info is written only for rows that differ from the default. Its format
                    // is the row's s with customFormat, and format 0 otherwise. The height stays
                    // automatic unless customHeight is set, and the row counts as default height
                    // only when it is automatic and ht equals the sheet default.
                    if (customHeight || customFormat || hidden || collapsed || level != 0) {
                        CellFormat rowFormat = book.newFormat((CellFormat) cellFormats.get(customFormat ? s : 0));
                        sheet.setRowInfo(rr - 1, rr - 1, !customHeight, !customHeight && sheet.getDefaultRowHeight() == ht, ht, rowFormat, level, collapsed, hidden);
                    }

                    // arrayFormulas grows to cover every spanned column, so it can be indexed by
                    // any cell column in this row.
                    if (arrayFormulas.length <= maxCellIndex)
                        arrayFormulas = (ArrayFormulaInfo[]) makeNewArray(arrayFormulas, maxCellIndex + 1);
                cell:
                    for (final Element4Sheet element4Sheet1: (Iterable<Element4Sheet>) reader.childElements()) {
                        switch (element4Sheet1) {
                            case c: {
                                String cellType = null;
                                String ref = null;
                                int styleId = 0;

                                for (final Attribute4Sheet attribute4Sheet: (Iterable<Attribute4Sheet>) reader.attributes()) {
                                    switch (attribute4Sheet) {
                                        case r: ref = reader.getText(); break;
                                        case s: styleId = reader.getInt(); break;
                                        case t: cellType = reader.getText(); break;
                                    }
                                }

                                CellRef rc = null;
                                try {
                                    // A cell whose r does not parse is skipped.
                                    rc = addressParser.getCell(ref);
                                } catch (FormulaException ex) {
                                    continue cell;
                                }

                                // Cells without t are numbers, 3.
                                int cellDataType = 3;
                                if (cellType != null)
                                    cellDataType = parseCellDataType(cellType);


                                CellFormat r2 = null;
                                // One book format per style id is made in each readRows call and
                                // shared by every cell with that id. new Integer gives equal keys,
                                // because Integer equality compares values.
                                if (cellFormaMap.containsKey(new Integer(styleId))) {
                                    r2 = (CellFormat) cellFormaMap.get(new Integer(styleId));
                                } else {
                                    r2 = book.newFormat((CellFormat) cellFormats.get(styleId));
                                    cellFormaMap.put(new Integer(styleId), r2);
                                }

                                // number stays NaN until a v is read, and bValue records whether
                                // any value was found.
                                double number = Double.NaN;
                                boolean bValue = false;
                                Cell cell2 = null;
                                core.TextRun text = new core.TextRun();

                                for (final Element4Sheet element4Sheet2: (Iterable<Element4Sheet>) reader.childElements()) {
                                    switch (element4Sheet2) {
                                        case f:
                                            try {
                                                // A formula that fails to parse leaves cell2 null,
                                                // so the cached value that follows is stored as a
                                                // plain value.
                                                cell2 = readFormulaCell(sheet, reader, formulaList, rc, formulaRange);
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case is:
                                            text = readRichText(reader);
                                            bValue = true;
                                            break;
                                        case v:
                                            // an empty value is a formula with no value kept: the book calculates it
                                            if (reader.getText().isEmpty())
                                                break;
                                            bValue = true;
                                            switch (cellDataType) {

                                                // For types 0, 2, 3 and 4, v is read as a number: 0
                                                // or 1 for booleans, the value itself for numbers,
                                                // and the index into sharedStrings for s.
                                                case 0:
                                                case 2:
                                                case 3:
                                                case 4:
                                                    number = reader.getDouble();
                                                    break;
                                                case 1:
                                                    // Error names are reduced to letters, looked up and
                                                    // stored plus one, so #N/A gives 6 + 1 = 7 and
                                                    // #DIV/0! gives 2.
                                                    number = parseErrorCode(reader.getText().replaceAll("[#/!?]", "")) + 1;
                                                    break;
                                                case 5:
                                                    text = new core.TextRun(reader.getText());
                                                    break;
                                                default:
                                                    bValue = false;
                                                    break;
                                            }
                                            break;
                                    }
                                }

                                // cells inside an array formula range share its formula
                                if (cell2 == null && arrayFormulas.length > rc.getCol()) {
                                    // When a row has moved past the recorded area, the column's
                                    // entry is dropped, so a later array formula in that column
                                    // can take its place.
                                    final ArrayFormulaInfo arrayRange = arrayFormulas[rc.getCol()];
                                    if (arrayRange != null) {
                                        if (arrayRange.contains(rc)) {
                                            cell2 = addFormulaCell(sheet, rc.getRow(), rc.getCol(), arrayRange.formula);
                                        } else {
                                            arrayFormulas[rc.getCol()] = null;
                                        }
                                    }
                                }

                                // A formula cell keeps its formula and gets the cached value,
                                // while a cell without one is made here.
                                if (bValue) {
                                    if (cell2 == null) {
                                        cell2 = new Cell(sheet, r2);
                                    }

                                    switch (cellDataType) {
                                        case 1:
                                            cell2.setError((short) number);
                                            break;
                                        case 0:
                                            // Any non-zero number is true.
                                            cell2.setValue(number != 0.0);
                                            break;
                                        case 3:
                                            cell2.setValue(number);
                                            break;
                                        case 4: {
                                            // The value is an index into sharedStrings. Rich
                                            // entries go through setMFCharBuffer so their runs are
                                            // kept.
                                            core.TextRun ss = (core.TextRun) sharedStrings.get((int) number);
                                            if (ss instanceof RichText) {
                                                cell2.setMFCharBuffer((RichText) ss);
                                            } else {
                                                cell2.setValue(ss);
                                            }

                                            break;
                                        }
                                        case 2:
                                        case 5:
                                            cell2.setValue(text);
                                            break;
                                    }
                                }

                                // A cell with neither value nor formula is still made, so its
                                // style is kept. A formula cell gets its format here, after its
                                // value.
                                if (cell2 == null)
                                    cell2 = new Cell(sheet, r2);
                                else
                                    cell2.setFormat(r2);


                                // growCells makes room when the column is past the size the row
                                // got from spans.
                                row.growCells(rc.getCol());
                                row.setCell(rc.getCol(), cell2);

                                break;
                            }
                        }
                    }

                    row.shrink();

                    break;
                }
            }
        }
    }

    /**
     * Handles one f element for the cell at rc. A shared formula whose si is already in
     * formulaList reuses that parsed formula. Otherwise the text is parsed, unless a non-array
     * cell lies inside a recorded array area. The result is stored by si for a shared formula, or
     * spread over the columns of its ref for an array. Returns a new formula cell, or null when
     * nothing was parsed.
     */
    private FormulaCell readFormulaCell(final Worksheet sheet,
                                        final XmlElementReader reader,
                                        final ArrayList formulaList,
                                        final CellRef rc,
                                        final Map formulaRange
    ) throws FormulaException, IOException, FormulaParseException, XmlParseException {
        CellArea r = null;
        int si = -1;
        // T defaults to normal, 2.
        int T = 2;
        AddressParser addressParser = new AddressParser();

        Workbook book = environment.bookImpl();

        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case ref: r = addressParser.getArea(reader.getText()); break;
                case si: si = reader.getInt(); break;
                case t: T = parseCellType(reader.getText()); break;
            }
        }

        final String formula = reader.getText();

        FormulaCell cell = null;
        Formula biffData = null;

        if (T == 3 && si < formulaList.size()) {
            biffData = (Formula) formulaList.get(si);
        } else {
            boolean putCell = true;

            // A non-array formula is not parsed when its cell lies inside any array ref recorded
            // so far, and readRows then gives the cell the array's formula.
            if (T != 0) {
                Set areas = formulaRange.keySet();

                for (final Object area : areas) {
                    CellArea ca = (CellArea) area;
                    if (ca.contains(rc))
                        putCell = false;
                }
            } else {
                // An array formula records its ref area, with the formula text, before it is
                // parsed, so later cells inside it are not parsed again.
                formulaRange.put(new CellArea(r), formula);
            }

            if (putCell) {
                String formulaStr = parseString(formula);
                if (formulaStr == null)
                    formulaStr = "#REF!";
                // The parser takes #REF! alone, but not after a sheet name.
                else if (formulaStr.indexOf("!#REF") != -1)
                    formulaStr = "#REF!";

                ReferenceBuffer rb = book.getGroup().getStringParser(formulaStr);
                CalcEngine calcEngine = book.getCalcEngine();

                try {
                    // Parsed relative to the cell's own row and column. The extra 16384 bit is
                    // added to the fixed flags only for array formulas.
                    biffData = calcEngine.parse(rb, book, sheet,
                            rc.getRow(), rc.getCol(),
                            0x3000 | (T == 0 ? 16384 : 0) | 0x400000,
                            null, book.getGroup().getBasicLocaleInfo(1073741828));
                } catch (FormulaParseException ja) {
                    // The failing address and text are printed before the exception is thrown
                    // again, and readRows catches it and keeps the cell's value.
                    System.err.println("Cell address:" + rc.toString() + " Formula:" + formulaStr);
                    throw ja;
                } finally {
                    // The parser buffer is released back to the group whether parsing succeeds or
                    // not.
                    book.getGroup().release(rb);
                }

                if (T == 3) {
                    // formulaList is padded with nulls so the master formula lands at index si.
                    // For example, si 3 on a list of size 1 adds three entries.
                    while (formulaList.size() <= si)
                        formulaList.add(null);

                    formulaList.set(si, biffData);
                }

                if (T == 0) {
                    // arrayFormulas grows to the area's last column and keeps the entries it
                    // already has.
                    if (arrayFormulas.length <= r.getCol2()) {
                        ArrayFormulaInfo[] tmp = new ArrayFormulaInfo[r.getCol2() + 1];
                        if (arrayFormulas.length > 0)
                            System.arraycopy(arrayFormulas, 0, tmp, 0, arrayFormulas.length);
                        arrayFormulas = tmp;
                    }
                    biffData.setArrayRange(calcEngine, r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2());
                    final ArrayFormulaInfo info = new ArrayFormulaInfo(biffData, r);
                    // Every column of the area points at the same info, so readRows can find it
                    // for the cells below in those columns.
                    for (int i = r.getCol1(); i <= r.getCol2(); ++i) {
                        arrayFormulas[i] = info;
                    }
                }
            }
        }

        if (biffData != null)
            cell = addFormulaCell(sheet, rc.getRow(), rc.getCol(), biffData);

        return cell;
    }

    /**
     * Reads sheet defaults. The column width is scaled by 256, so 8.43 gives 2158, and the row
     * height is in twentieths of a point, so 15 gives 300. customHeight true turns the automatic
     * default row height off.
     */
    private void readSheetFormat(final XmlElementReader reader) throws CellException, XmlParseException {
        final Worksheet sheet = environment.sheetImpl();
        for (Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case customHeight: sheet.setDefRowHeightAuto(!reader.getBoolean()); break;
                case defaultColWidth: sheet.setDefaultColumnWidth((int) (reader.getDouble() * 256)); break;
                case defaultRowHeight: sheet.setDefaultRowHeight((int) (20 * reader.getDouble())); break;
            }
        }
    }

    /**
     * Presizes the sheet's row array to the last row of the dimension ref, and the array formula
     * table to its last column. For example, A1:D20 gives 20 rows and 4 columns.
     */
    private void readDimension(final XmlElementReader reader) throws CellException, XmlParseException {
        final Worksheet sheet = environment.sheetImpl();
        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case ref: {
                    final String ref = reader.getText();
                    final AddressParser addressParser = new AddressParser();
                    final CellArea area = addressParser.getArea(ref);
                    sheet.m_rows.setSize(area.getRow2() + 1, false);

                    if (arrayFormulas.length <= area.getCol2())
                        arrayFormulas = new ArrayFormulaInfo[area.getCol2() + 1];
                    break;
                }
            }
        }
    }

    /**
     * Reads sheetView attributes into the environment's SheetViewInfo. For a sheetView it calls
     * itself again on the same reader to handle the pane and selection children, so one method
     * covers both levels.
     */
    private void readSheetViews(final XmlElementReader reader) throws CellException, XmlParseException {
        final Worksheet sheet = environment.sheetImpl();
        final SheetViewInfo sheetView = environment.getSheetViewInfo();
        AddressParser addressParser = new AddressParser();

        for (final Element4Sheet element4Sheet : (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case sheetView: {
                    boolean windowProtection = false;
                    boolean showFormulas = false;
                    boolean showGridLines = true;
                    boolean showRowColHeaders = true;
                    boolean showOutlineSymbols = true;
                    boolean showZeros = true;
                    boolean rightToLeft = false;
                    boolean tabSelected = false;
                    boolean defaultGridColor = true;
                    int topLeftRow = 0;
                    int topLeftCol = 0;
                    int zoomScale = 100;
                    boolean pageLayout = false;
                    boolean pageBreakPreview = false;

                    for (final Attribute4Sheet attribute4Sheet: (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (attribute4Sheet) {
                            case tabSelected: tabSelected = reader.getBoolean(); break;
                            case windowProtection: windowProtection = reader.getBoolean(); break;
                            case showFormulas: showFormulas = reader.getBoolean(); break;
                            case showGridLines: showGridLines = reader.getBoolean(); break;
                            case showRowColHeaders: showRowColHeaders = reader.getBoolean(); break;
                            case showOutlineSymbols: showOutlineSymbols = reader.getBoolean(); break;
                            case showZeros: showZeros = reader.getBoolean(); break;
                            case defaultGridColor: defaultGridColor = reader.getBoolean(); break;
                            case rightToLeft: rightToLeft = reader.getBoolean(); break;
                            case topLeftCell: {
                                CellRef apCell = addressParser.getCell(reader.getText());
                                topLeftRow = apCell.getRow();
                                topLeftCol = apCell.getCol();
                                break;
                            }
                            // zoomScale is applied right away and is also kept for the setZoom
                            // call below.
                            case zoomScale: {
                                zoomScale = reader.getInt();
                                environment.getSheetViewInfo().setZoom((short) zoomScale, null);
                                break;
                            }
                            // A view attribute resets zoomScale to 100, so a zoomScale that came
                            // before it reaches only the immediate setZoom call. A
                            // zoomScalePageLayoutView after it sets the value again.
                            case view: {
                                String viewMode = reader.getText();
                                pageLayout = viewMode.equalsIgnoreCase("pageLayout");
                                pageBreakPreview = viewMode.equalsIgnoreCase("pageBreakPreview");
                                zoomScale = 100;
                                break;
                            }
                            case zoomScalePageLayoutView: zoomScale = reader.getInt(); break;
                        }
                    }

                    // Page break preview sets the page view. Page layout view, or a zoom other
                    // than 100, sets the zoom together with the layout flag.
                    if (pageBreakPreview)
                        sheetView.setPageView(true, pageBreakPreview);

                    if (pageLayout || zoomScale != 100)
                        sheetView.setZoom((short) zoomScale, pageLayout);

                    if (windowProtection)
                        sheet.setEnableProtection(true);

                    sheetView.setSheetView(showFormulas, showGridLines, showRowColHeaders, false, showZeros, defaultGridColor,
                            rightToLeft, showOutlineSymbols, false, tabSelected, topLeftRow, topLeftCol, null);

                    if (windowProtection)
                        sheet.setEnableProtection(true);

                    // The pane and the selections are children of the sheetView.
                    readSheetViews(reader);
                    break;
                }
                case selection: {
                    CellRef activeCell = null;
                    CellArea range = null;
                    for (final Attribute4Sheet attribute4Sheet: (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (attribute4Sheet) {
                            case activeCell: activeCell = addressParser.getCell(reader.getText()); break;
                            case sqref: {
                                String sqref = reader.getText();
                                // sqref may list several areas separated by spaces, and only the
                                // first becomes the selection, so "A1 C3:D4" selects A1.
                                String[] ranges = sqref.split(" ");
                                if (ranges.length > 1)
                                    sqref = ranges[0];

                                range = addressParser.getArea(sqref);
                                break;
                            }
                        }

                    }

                    // Either attribute may be missing. Each of range and active cell is set only
                    // when it was read.
                    if (range != null)
                        sheetView.getSelection().setSelection(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());

                    if (activeCell != null)
                        sheetView.getSelection().setActive(activeCell.getRow(), activeCell.getCol());

                    break;
                }
                case pane: {
                    int xSplit = 0;
                    int ySplit = 0;
                    int topLeftRow = 0;
                    int topLeftColumn = 0;
                    // pane defaults to 3, the value parseCorner gives for topLeft.
                    int pane = 3;
                    String state = "";

                    for (final Attribute4Sheet attribute4Sheet: (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (attribute4Sheet) {
                            case topLeftCell: {
                                CellRef apCell = addressParser.getCell(reader.getText());
                                topLeftRow = apCell.getRow();
                                topLeftColumn = apCell.getCol();
                                break;
                            }
                            case xSplit: xSplit = reader.getInt(); break;
                            case ySplit: ySplit = reader.getInt(); break;
                            case activePane: pane = parseCorner(reader.getText()); break;
                            case state: state = reader.getText(); break;
                        }
                    }

                    if (state == null)
                        state = "";

                    // frozen and frozenSplit both freeze panes, but only frozen passes true as the
                    // second flag. A split state, or no state, leaves the panes unfrozen.
                    sheetView.setPane(state.equalsIgnoreCase("frozen") || state.equalsIgnoreCase("frozenSplit"),
                            state.equalsIgnoreCase("frozen"), xSplit, ySplit, topLeftRow, topLeftColumn, pane);

                    break;
                }
            }
        }
    }

    /**
     * Sets the sheet's code name, tab colour and fit-to-page print flag.
     */
    private void readSheetPr(final XmlElementReader reader) throws CellException, XmlParseException {
        final Worksheet sheet = environment.sheetImpl();
        for (final Attribute4Sheet style : (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case codeName: sheet.setCodeNameDirect(reader.getText()); break;
            }
        }

        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                // The reader already uses the sheet enums, so readColor needs no sub-reader. Only
                // the palette index of the result is kept.
                case tabColor: sheet.setSheetTabColor(readColor(reader).getIndex()); break;
                // Only the fitToPage attribute is visited.
                case pageSetUpPr: for (final Attribute4Sheet fit : (Iterable<Attribute4Sheet>) reader.attributes(Attribute4Sheet.fitToPage)) sheet.getPrintInfo().setFitToPage(reader.getBoolean()); break;
            }
        }
    }

    /**
     * Turns a color element into a FontIndex. auto 1 gives index 0. indexed gives that palette
     * index after fixClr. rgb or theme gives the exact colour together with the nearest palette
     * index, and theme wins when both are present. tint then changes that colour through
     * ConvertColorByTint. A number that fails to parse is printed, and the index found so far is
     * returned.
     */
    FontIndex readColor(final XmlElementReader reader) throws XmlParseException {
        int colorIndex = 0;
        String indexed = null;
        String rgb = null;
        String auto = null;
        String theme = null;
        String tint = null;

        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case indexed: indexed = reader.getText(); break;
                case rgb: rgb = reader.getText(); break;
                case auto: auto = reader.getText(); break;
                case theme: theme = reader.getText(); break;
                case tint: tint = reader.getText(); break;
            }
        }

        try {
            if (auto != null && auto.equalsIgnoreCase("1"))
                return new FontIndex(0);

            if (indexed != null) {
                colorIndex = fixClr(Integer.parseInt(indexed), 0);
                return new FontIndex(colorIndex);
            }

            int rgbInt = -1;

            if (rgb != null) {
                // rgb is an 8-digit hex ARGB value, parsed as a long and cast so that all 32 bits
                // are kept. For example, FFFF0000 becomes 0xFFFF0000.
                rgbInt = (int) Long.parseLong(rgb, 16);

                colorIndex = environment.getBook().getPalette().getNearestPaletteIndex(rgbInt, 8);
            }

            if (theme != null) {
                // A theme index is looked up in the loaded theme, and its RGB replaces any value
                // taken from rgb.
                rgbInt = this.theme.getThemeColor(Integer.parseInt(theme)).getRGB();

                colorIndex = environment.getBook().getPalette().getNearestPaletteIndex(rgbInt, 8);
            }

            if (tint != null) {
                double dTheme = Double.parseDouble(tint);
                double dHighPassValue = 1.0 - dTheme;

                int red = environment.getBook().getPalette().getRed(colorIndex);
                int green = environment.getBook().getPalette().getGreen(colorIndex);
                int blue = environment.getBook().getPalette().getBlue(colorIndex);
                // Without rgb or theme, the tint applies to the palette colour at index 0, since
                // an indexed colour has already returned above.
                int tempColor = environment.getBook().getPalette().getRGB(colorIndex);
                if (rgbInt != -1) tempColor = rgbInt;
                Color tc = new Color(tempColor);
                rgbInt = ConvertColorByTint(new Color(tempColor), dTheme).getRGB();
                colorIndex = environment.getBook().getPalette().getNearestPaletteIndex(rgbInt, 8);

                return new FontIndex(rgbInt, colorIndex);
            }

            // rgbInt stays -1 when neither rgb nor theme was present.
            return new FontIndex(rgbInt, colorIndex);

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        return new FontIndex(colorIndex);
    }

    /**
     * Reads an si or is element. Plain t text is appended directly. Each r run appends its own
     * text and records a TextRun with its start position and font. The runs are wrapped in a
     * Justification; a string without runs gets an empty run list, which readSharedStrings checks
     * to store it as plain text.
     */
    private RichText readRichText(final XmlElementReader reader) throws XmlParseException, CellException {
        RichText s = new RichText();

        for (Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
            }
        }

        ArrayList tmp = new ArrayList();
        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case t: s.append(reader.getText()); break;
                case r: {
                    TextRun run = new TextRun();
                    readRun(reader, s, run);
                    tmp.add(run);
                    break;
                }
            }
        }

        TextRun[] runs = new TextRun[tmp.size()];
        for (int i = 0; i < tmp.size(); ++i) {
            runs[i] = (TextRun) tmp.get(i);
        }

        s.m_textRuns = new Justification(runs);
        return s;
    }

    /**
     * Starts the run with a copy of the book's default font. An rPr child applies its properties
     * to that copy and registers it with the book.
     */
    private void readRun(final XmlElementReader reader,
                         final RichText s,
                         final TextRun run
    ) throws XmlParseException, CellException {
        for (Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
            }
        }

        Workbook book = environment.getBook();
        Font f = new Font(null);
        f.copy(book.getDefaultFont());
        // A run without properties starts where its text does too.
        run.m_iPos = s.length();

        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case t: s.append(reader.getText()); break;
                case rPr: {
                    readFont(reader, f);
                    book.registerFont(f);
                    run.m_font = f;
                    // Set again when rPr is met, so the position is the text length at that
                    // moment. With rPr before t, that is the run's first character; for example,
                    // after "Hello" it is 5.
                    run.m_iPos = s.length();
                    break;
                }
            }
        }

        // A run without rPr uses the default copy, which is not registered with the book.
        if (run.m_font == null)
            run.m_font = f;
    }

    /**
     * Applies a font's child elements to font and leaves properties absent from them unchanged. It
     * serves both style fonts and rich text runs. b, i, shadow and outline are set just by being
     * present, without reading val.
     */
    private void readFont(final XmlElementReader reader,
                          final Font font
    ) throws XmlParseException, CellException {
        for (Attribute4Sheet style : (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
            }
        }

        for (final Element4Sheet element4Sheet : (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case b: font.m_bBold = true; break;
                case i: font.m_bItalic = true; break;
                case u: {
                    // Without a val, the underline is single.
                    font.m_bUnderline = true;
                    font.m_iUnderline = 1;
                    for (final Attribute4Sheet style : (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case val: {
                                // StringToUnderLine maps the val name, and a result of 0 turns
                                // underline off.
                                int uStyle = StringToUnderLine(reader.getText());
                                font.m_bUnderline = (uStyle != 0);
                                font.m_iUnderline = uStyle;
                                break;
                            }
                        }
                    }

                    break;
                }
                case strike: {
                    boolean b = readBoolean(reader, Attribute4Sheet.val, true);
                    font.m_bStrikeout = b;
                    break;
                }
                case shadow: font.m_bShadow = true; break;
                case outline: font.m_bOutline = true; break;
                case sz: {
                    for (final Attribute4Sheet style : (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            // Sizes become twentieths of a point, so 10.5 gives 210.
                            case val: font.m_nHeight = (int) (20 * reader.getDouble()); break;
                        }
                    }

                    break;
                }
                // name and rFont both set the font name.
                case name:
                case rFont: {
                    for (final Attribute4Sheet style : (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case val: font.m_name = reader.getText(); break;
                        }
                    }

                    break;
                }
                case charset: {
                    for (final Attribute4Sheet style : (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case val: font.m_iCharSet = reader.getInt(); break;
                        }
                    }

                    break;
                }
                case family: {
                    for (final Attribute4Sheet style : (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case val: font.m_iFamily = reader.getInt(); break;
                        }
                    }

                    break;
                }
                case scheme: {
                    for (final Attribute4Sheet style : (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case val: font.m_scheme = reader.getText(); break;
                        }
                    }

                    break;
                }
                case color: {
                    try {
                        FontIndex c = readColor(reader);
                        font.setColor(c);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }

                    break;
                }
                case vertAlign: {
                    for (final Attribute4Sheet style : (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case val: {
                                String subscript = reader.getText();
                                // Any other vertAlign value, such as baseline, clears both
                                // subscript and superscript.
                                font.m_bSubscript = subscript != null && subscript.equalsIgnoreCase("subscript");
                                font.m_bSuperscript = subscript != null && subscript.equalsIgnoreCase("superscript");
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Merges the area of each mergeCell ref directly on the sheet. A mergeCell without ref is
     * skipped, and any failure is thrown on unchanged.
     */
    private void readMergeCells(final XmlElementReader reader) throws XmlParseException, CellException {
        final Worksheet sheet = environment.sheet();
        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case mergeCell: {
                    String ref = null;
                    for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case ref: ref = reader.getText(); break;
                        }
                    }

                    if (ref != null) {
                        try {
                            final AddressParser addressParser = new AddressParser();
                            final CellArea range = addressParser.getArea(ref);
                            sheet.mergeCellsDirect(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), false);
                        } catch (Throwable th) {
                            throw th;
                        }

                    }
                    break;
                }
            }
        }
    }

    /**
     * Applies each col element to the columns from min to max, converted from 1-based. The width
     * is scaled by 256, so 9.140625 gives 2340. A col without min or max is ignored, and outline
     * levels above 7 are capped at 7.
     */
    private void readColumns(final XmlElementReader reader) throws XmlParseException, CellException {
        final Worksheet sheet = environment.sheet();
        Workbook book = environment.bookImpl();
        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case col: {
                    int min = -1;
                    int max = -1;
                    int outlineLevel = 0;
                    boolean collapsed = false;
                    boolean hidden = false;
                    int style = 0;
                    int styleId = 0;
                    // Without a width attribute the sheet default is used, divided by 256 so that
                    // the later multiplication by 256 restores it.
                    double width = sheet.getDefaultColWidth() / 256.;

                    for (final Attribute4Sheet attribute4Sheet: (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (attribute4Sheet) {
                            case collapsed: collapsed = reader.getBoolean(); break;
                            case hidden: hidden = reader.getBoolean(); break;
                            case min: min = reader.getInt(); break;
                            case max: max = reader.getInt(); break;
                            case outlineLevel: outlineLevel = reader.getInt(); break;
                            case style: styleId = reader.getInt(); break;
                            case width: width = reader.getDouble(); break;
                            case bestFit: reader.getBoolean(); break;
                            case customWidth: reader.getBoolean(); break;
                        }
                    }

                    if (outlineLevel > 7)
                        outlineLevel = 7;

                    if (min > 0 && max > 0) {
                        // newFormat is given the style at styleId, and a col without a style
                        // attribute uses entry 0.
                        sheet.setColFormat(min - 1, max - 1, false, (int) (width * 256), book.newFormat((CellFormat) cellFormats.get(styleId)),
                                outlineLevel, collapsed, hidden);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Copies each margin attribute to the print layout as given.
     */
    private void readPageMargins(final XmlElementReader reader) throws XmlParseException, CellException {
        final SheetLayout layout = environment.sheetImpl().getPrintInfo();
        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case bottom: layout.setBottomPageMargin(reader.getDouble()); break;
                case header: layout.setHeaderPageMargin(reader.getDouble()); break;
                case footer: layout.setFooterPageMargin(reader.getDouble()); break;
                case left: layout.setLeftPageMargin(reader.getDouble()); break;
                case right: layout.setRightPageMargin(reader.getDouble()); break;
                case top: layout.setTopPageMargin(reader.getDouble()); break;
            }
        }
    }

    /**
     * Reads each si into sharedStrings in order. A string without runs is stored as a plain
     * core.TextRun, and otherwise the RichText itself is stored. Any exception ends the reading
     * silently and keeps what was read. A package without this part leaves the table empty.
     */
    private void readSharedStrings() {
        try {
            InputStream inputStream = packageParts.GetPart("/xl/sharedStrings.xml");
            if (inputStream == null)
                return; //Some files may not have this part.

            XmlReaderFactory factory = new XmlReaderFactory();
            XmlNamespaces xmlNamespaces = new XmlNamespaces("http://schemas.openxmlformats.org/spreadsheetml/2006/main");
            xmlNamespaces.add("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
            xmlNamespaces.add("mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
            XmlElementReader reader = factory.createXMLReader(xmlNamespaces, Element4Sheet.class, Attribute4Sheet.class, inputStream);

            for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
                switch (element4Sheet) {
                    case si: {
                        final RichText richText = readRichText(reader);
                        if (richText.getTextRuns().isEmpty()) {
                            final core.TextRun run = new core.TextRun(richText);
                            sharedStrings.add(run);
                        } else
                            sharedStrings.add(richText);

                        break;
                    }
                }
            }
            if (inputStream != null)
                inputStream.close();
        } catch (Exception e) { /* ignore */ }
    }


    /**
     * Starts the auto filter on the ref area, then reads each filterColumn's criteria into it.
     */
    private void readAutoFilter(final XmlElementReader reader) throws XmlParseException, CellException {
        final DataFilter filter = environment.sheetImpl().getDataFilter();
        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case ref: {
                    final String ref = reader.getText();
                    final AddressParser addressParser = new AddressParser();
                    final CellArea area = addressParser.getArea(ref);
                    filter.startAutoFilter(area);
                    break;
                }
            }
        }

        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case filterColumn: readFilterColumn(reader, filter); break;
            }
        }

        // startAutoFilter showed the rows again: the criteria read are set again.
        XlsReader.applyCriteria(filter);
    }

    /**
     * colId selects the criteria to fill, and the children then fill them. Without colId, criteria
     * stays null.
     */
    private void readFilterColumn(final XmlElementReader reader, final DataFilter filter) throws XmlParseException, CellException {
        AutoFilterCriteria criteria = null;
        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case colId: criteria = filter.getAutoFilter(reader.getInt()); break;
            }
        }

        for (final Element4Sheet element4Sheet : (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case customFilters: readCustomFilters(criteria, reader); break;
                case filters: readFilters(criteria, reader); break;
                case top10: readTop10(criteria, reader); break;
                case colorFilter: readColorFilter(criteria, reader); break;
            }
        }
    }

    /**
     * Collects customFilter conditions in pairs and passes each pair to initializeCustomFilter as
     * operator codes and values. Operator codes are parseOperator plus 1, so greaterThan gives 4.
     * With a single condition, the second operator stays 0 and its value null.
     */
    private void readCustomFilters(final AutoFilterCriteria criteria, final XmlElementReader reader) throws XmlParseException, CellException {
        int[] valueFields = {0, 0};
        String[] fields = {null, null};
        boolean and = false;
        int count = 0;

        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case and: and = reader.getBoolean(); break;
            }
        }

        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case customFilter: {
                    // Without an operator, the comparison is equal.
                    valueFields[count] = 2;
                    for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case operator: valueFields[count] = parseOperator(reader.getText()) + 1; break;
                            case val: fields[count] = reader.getText(); break;
                        }
                    }

                    ++count;
                    // Every second condition sends the pair and starts over at slot 0.
                    if (count == 2) {
                        criteria.initializeCustomFilter(valueFields[0],
                                valueFields[1], fields[0], fields[1], and);
                        count = 0;
                    }

                    break;
                }
            }
        }

        // An odd last condition is sent together with whatever the second slot still holds.
        if (count == 1)
            criteria.initializeCustomFilter(valueFields[0], valueFields[1],
                    fields[0], fields[1], and);
    }

    /**
     * Reads value filters. Values go two at a time to initializeFilterCriteriaValues, with a blank
     * filter taking the first slot as null. With blank and values a and b, the pair (null, a) is
     * sent when a arrives.
     */
    private void readFilters(final AutoFilterCriteria criteria, final XmlElementReader reader) throws XmlParseException, CellException {
        boolean blank = false;
        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case blank: blank = reader.getBoolean(); break;
            }
        }

        int count = 0;
        String[] vals = new String[2];

        if (blank)
            vals[count++] = null;

        ArrayList columns = new ArrayList();

        for (final Element4Sheet element4Sheet : (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case filter: {
                    for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case val: {
                                String val = reader.getText();
                                columns.add(val);
                                vals[count++] = val;
                                if (count == 2) {
                                    criteria.initializeFilterCriteriaValues(vals[0], vals[1]);
                                    count = 0;
                                }
                                break;
                            }
                        }
                    }

                    break;
                }
            }
        }

        // The full list is set only when at least two values are listed, with (Blanks) appended
        // when blank is set. A single value is passed only through the pair call.
        if (columns.size() >= 2) {
            if (blank)
                columns.add("(Blanks)");

            criteria.setFilterColumns((String[]) columns.toArray(new String[columns.size()]));
        }

        if (count == 1)
            criteria.initializeFilterCriteriaValues(vals[0], vals[1]);
    }

    /**
     * Passes filterVal as text, the top and percent flags, and val cut to an int. Missing
     * attributes mean top, not percent, and 0.
     */
    private void readTop10(final AutoFilterCriteria criteria,
                           final XmlElementReader reader
    ) throws XmlParseException, CellException {
        double filterVal = 0;
        boolean percent = false;
        boolean top = true;
        double val = 0;

        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case val: val = reader.getDouble(); break;
                case top: top = reader.getBoolean(); break;
                case filterVal: filterVal = reader.getDouble(); break;
                case percent: percent = reader.getBoolean(); break;
            }
        }

        criteria.initializeTop10Filter(String.valueOf(filterVal), top, percent,
                (int) val);
    }

    /**
     * Looks up the dxf named by dxfId. A dxf with a fill foreground sets a criterion from that
     * colour's RGB. Otherwise a dxf with a font colour sets one from the font colour's RGB. A dxf
     * with neither sets nothing.
     */
    private void readColorFilter(final AutoFilterCriteria criteria,
                                 final XmlElementReader reader
    ) throws XmlParseException, CellException {

        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case dxfId: {
                    String dxfId = reader.getText();
                    DxfFormat dxf = null;

                    if (dxfId != null) {
                        dxf = (DxfFormat) dxfFormats.get(Integer.parseInt(dxfId));
                        if (dxf.isPatternFGDefined())
                            criteria.setFilterCriteria(
                                    8, dxf.getFGColor().getRGB());
                        else if (dxf.isFontColorDefined())
                            criteria.setFilterCriteria(
                                    4, dxf.getFontColor().getRGB());
                    }
                }
            }
        }
    }

    /**
     * headings sets both row and column headings to the same value.
     */
    private void readPrintOptions(final XmlElementReader reader) throws XmlParseException, CellException {
        final SheetLayout layout = environment.sheetImpl().getPrintInfo();
        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case gridLines: layout.setShowGridLines(reader.getBoolean()); break;
                case headings: {
                    boolean headings = reader.getBoolean();
                    layout.setShowRowHeadings(headings);
                    layout.setShowColHeadings(headings);
                    break;
                }
                case horizontalCentered: layout.setHorizontalCentered(reader.getBoolean()); break;
                case verticalCentered: layout.setVerticalCentered(reader.getBoolean()); break;
            }
        }
    }

    /**
     * Collects the page setup attributes and writes them all at the end, so missing ones fall back
     * to these defaults: scale 100, first page 1, fit 1 by 1, one copy, paper size 1, left to
     * right off and portrait. Paper sizes above 41 or below 1 become 1.
     */
    private void readPageSetup(final XmlElementReader reader) throws XmlParseException, CellException {
        int pageScale = 100, firstPageNumber = 1, fitToWidth = 1, fitToHeight = 1, copies = 1;
        int paperSize = 1;
        boolean blackAndWhite = false;
        String pageOrder = "", orientation = "";

        SheetLayout layout = environment.sheetImpl().getPrintInfo();
        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case paperSize:
                    paperSize = reader.getInt();
                    if (paperSize > 41)
                        paperSize = 1;
                    break;
                case scale: pageScale = reader.getInt(); break;
                case firstPageNumber: firstPageNumber = reader.getInt(); break;
                // Applied at once and inverted, so useFirstPageNumber true turns automatic page
                // numbering off.
                case useFirstPageNumber: layout.setAutoPageNumbering(!reader.getBoolean()); break;
                case fitToWidth: fitToWidth = reader.getInt(); break;
                case fitToHeight: fitToHeight = reader.getInt(); break;
                case blackAndWhite: blackAndWhite = reader.getBoolean(); break;
                case copies: copies = reader.getInt(); break;
                case pageOrder: pageOrder = reader.getText(); break;
                case orientation: orientation = reader.getText(); break;
            }
        }

        if (paperSize <= 0)
            paperSize = 1;
        layout.setPaperSize((short) paperSize);
        layout.setScale(pageScale);
        layout.setFirstPageNumber(firstPageNumber);
        layout.setFitToWidth(fitToWidth);
        layout.setFitToHeight(fitToHeight);
        layout.setLeftToRight(pageOrder.equalsIgnoreCase("overThenDown"));
        layout.setLandscape(orientation.equalsIgnoreCase("landscape"));
        layout.setNoColor(blackAndWhite);
        layout.setNumberOfCopies(copies);
    }

    /**
     * The odd header and footer set the layout's main strings. The even and first ones, and the
     * four flags, are kept on the OOHeaderFooter object.
     */
    private void readHeaderFooter(final XmlElementReader reader) throws XmlParseException, CellException {
        final SheetLayout layout = environment.sheetImpl().getPrintInfo();
        final SheetLayout.OOHeaderFooter headerFooter = layout.getHeaderFooter();
        for (final Attribute4Sheet style : (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case alignWithMargins: headerFooter.alignWithMargins = reader.getBoolean(); break;
                case differentFirst: headerFooter.differentFirst = reader.getBoolean(); break;
                case differentOddEven: headerFooter.differentOddEven = reader.getBoolean(); break;
                case scaleWithDoc: headerFooter.scaleWithDoc = reader.getBoolean(); break;
            }
        }

        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case oddHeader: layout.setFullHeaderString(reader.getText()); break;
                case oddFooter: layout.setFullFooterString(reader.getText()); break;
                case evenHeader: headerFooter.evenHeader = reader.getText(); break;
                case evenFooter: headerFooter.evenFooter = reader.getText(); break;
                case firstHeader: headerFooter.firstHeader = reader.getText(); break;
                case firstFooter: headerFooter.firstFooter = reader.getText(); break;
            }
        }
    }

    private void readRowBreaks(final XmlElementReader reader) throws XmlParseException, CellException {
        final SheetLayout layout = environment.sheetImpl().getPrintInfo();
        readBreaks(layout.getRowBreaks(), reader);
    }

    private void readColBreaks(final XmlElementReader reader) throws XmlParseException, CellException {
        final SheetLayout layout = environment.sheetImpl().getPrintInfo();
        readBreaks(layout.getColBreaks(), reader);
    }

    /**
     * Reads brk ids into an array sized by the larger of count and manualBreakCount and sets it on
     * pageBreaks. Ids are stored as given, and unfilled slots stay 0. More brk elements than that
     * size throw ArrayIndexOutOfBoundsException.
     */
    private void readBreaks(final PageBreaks pageBreaks, final XmlElementReader reader) throws XmlParseException, CellException {
        int count = 0;
        int manualBreakCount = 0;
        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case count: count = reader.getInt(); break;
                case manualBreakCount: manualBreakCount = reader.getInt(); break;
            }
        }

        int breaks[] = new int[Math.max(count, manualBreakCount)];
        int currBrk = 0;
        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case brk: {
                    for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case id: breaks[currBrk++] = reader.getInt(); break;
                        }
                    }

                    break;
                }
            }

        }

        pageBreaks.setBreaks(breaks);
    }

    private void readHyperlinks(final XmlElementReader reader,
                                RelationTable relations
    ) throws XmlParseException, CellException {
        final Worksheet sheet = environment.sheet();
        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case hyperlink: {
                    String ref = null;
                    String linkString = null;
                    String relationsId = null;
                    String tooltip = null;
                    for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case r_id:
                            // The r:id and id attributes both name the relation.
                            case id: relationsId = reader.getText(); break;
                            case ref: ref = reader.getText(); break;
                            case display: reader.getText(); break;
                            case location: linkString = reader.getText(); break;
                            case tooltip: tooltip = reader.getText(); break;
                        }
                    }


                    AddressParser addressParser = new AddressParser();
                    CellArea range = addressParser.getArea(ref);

                    int linkType = 4;

                    if (relationsId != null) {
                        String location = linkString;
                        linkString = relations.getTarget(relationsId);
                        if (linkString.startsWith("file:///")) {
                            linkString = linkString.substring("file:///".length());
                            linkType = 3;
                        } else if (linkString.startsWith("mailto:") || linkString.indexOf("://") >= 0)
                            linkType = 1;
                        // The part of a web address after its # is kept apart as the location.
                        if (location != null && linkType == 1)
                            linkString += "#" + location;
                    } else
                        linkType = 0;

                    if (linkString == null)
                        linkString = "";

                    // Only %20 is turned back into a space; other escapes stay as they are.
                    linkString = linkString.replaceAll("%20", " ");

                    sheet.addHyperlink(range.getRow1(), range.getCol1(), range.getRow2(),
                            range.getCol2(), linkString, linkType, tooltip);

                    break;
                }
            }
        }
    }

    /**
     * Reads one conditionalFormatting element. Its sqref areas form a region whose top-left cell
     * anchors each rule's formulas, the rules are sorted by ascending priority, and all rules are
     * added for every area of the region at once. For example, sqref "B2:B10 D5" anchors at row 1,
     * column 1, which is B2.
     */
    private void readConditionalFormatting(final XmlElementReader reader) throws XmlParseException, CellException {
        final Worksheet sheet = environment.sheetImpl();

        String sqref = null;
        boolean pivot = false;
        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case sqref: sqref = reader.getText(); break;
                case pivot: pivot = reader.getBoolean(); break;
            }
        }

        int top = 0;
        int left = 0;
        String[] r = sqref.split(" ");
        int len = r.length;
        final DatabaseRegion range = new DatabaseRegion();
        for (int i = 0; i < len; i++) {
            String rr = r[i];
            AddressParser addressParser = new AddressParser();
            CellArea area = addressParser.getArea(rr);

            range.add(area);
        }

        ConstCellRange rect = range.getBounds();

        top = rect.getRow1();
        left = rect.getCol1();

        ArrayList rules = new ArrayList();
        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case cfRule: {
                    ConditionalFormat rule = new ConditionalFormat(sheet);
                    readCfRule(reader, rule, top, left);
                    rules.add(rule);
                    break;
                }
            }
        }

        int size = rules.size();
        ConditionalFormat[] rules2 = new ConditionalFormat[size];
        for (int j = 0; j < size; ++j) {
            rules2[j] = (ConditionalFormat) rules.get(j);
        }

        // Arrays.sort on objects is stable, so rules with equal priority keep their order in the
        // file.
        Arrays.sort(rules2, new Comparator<ConditionalFormat>() {
            public int compare(ConditionalFormat rule1, ConditionalFormat rule2) {
                if (rule1.m_priority > rule2.m_priority)
                    return 1;
                else if (rule1.m_priority < rule2.m_priority)
                    return -1;
                else
                    return 0;
            }
        });

        sheet.addConditionalFormatsWithoutShrink(rules2, range.getAreas().toArray(new ConstCellRange[0]));
    }

    /**
     * Sets the type, dxf format, operator, priority and text from attributes. The first two
     * formula children become formula1 and formula2, relative to the range's top-left cell, and
     * further formulas are ignored. colorScale, dataBar and iconSet children fill the rule's own
     * objects.
     */
    private void readCfRule(final XmlElementReader reader,
                            final ConditionalFormat rule,
                            final int top,
                            final int left
    ) throws XmlParseException, CellException {
        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case type: rule.setType(getCFType(reader.getText())); break;
                case dxfId: {
                    String dxfId = reader.getText();

                    if (dxfId != null)
                        rule.setCustomFormat((DxfFormat) dxfFormats.get(Integer.parseInt(dxfId)));

                    break;
                }
                case operator: rule.setOperatorDrectly(getCFOperator(reader.getText())); break;
                case priority: rule.m_priority = reader.getInt(); break;
                case text: rule.setContainText(reader.getText()); break;
            }
        }

        int cfvoCount = 0;
        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case formula: {
                    if (cfvoCount == 0) {
                        rule.setFormula1(reader.getText(), top, left);
                        ++cfvoCount;
                    } else if (cfvoCount == 1) {
                        rule.setFormula2(reader.getText(), top, left);
                        ++cfvoCount;
                    }

                    break;
                }
                case colorScale: readColorScale(reader, rule.getColorScale()); break;
                case dataBar: readDataBar(reader, rule.getDatabar()); break;
                case iconSet: readIconSet(reader, rule.getIconSet()); break;
            }
        }
    }

    private void readColorScale(final XmlElementReader reader,
                                final ColorScale colorScale
    ) throws XmlParseException, CellException {
        // The scale's criteria are cleared and one is added per cfvo. The n-th color element goes
        // to the n-th criterion added so far.
        ArrayList criteria = colorScale.getCriteria();
        criteria.clear();

        int count = 0;
        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case cfvo: {
                    final ColorCriterion criterion = new ColorCriterion();
                    readCfvo(reader, criterion);
                    criteria.add(criterion);
                    break;
                }
                case color: {
                    final ColorCriterion criterion = (ColorCriterion) criteria.get(count++);
                    criterion.setFormatColorRGB(new Color(readColor(reader).getRGB()));
                    break;
                }
            }
        }
    }

    /**
     * Stores a threshold's type code and its value text unchanged.
     */
    private void readCfvo(final XmlElementReader reader,
                          final CfvoCriterion criterion
    ) throws XmlParseException, CellException {
        String type = null;
        String value = null;
        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case type: type = reader.getText(); break;
                case val: value = reader.getText(); break;
            }
        }

        criterion.setType(parseCfvoType(type));
        criterion.setValue(value);
    }

    /**
     * Reads the minimum and maximum lengths and the showValue flag. The first cfvo becomes the
     * minimum point and the second the maximum; further cfvo elements are read but not kept.
     */
    private void readDataBar(final XmlElementReader reader,
                             final DataBarFormat dataBarRule
    ) throws XmlParseException, CellException {
        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case minLength: dataBarRule.setPercentMin(reader.getInt()); break;
                case maxLength: dataBarRule.setPercentMax(reader.getInt()); break;
                case showValue: dataBarRule.setShowValue(reader.getBoolean()); break;
            }
        }

        int minMax = 0;
        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case cfvo: {
                    CfvoCriterion criterion = new CfvoCriterion();
                    readCfvo(reader, criterion);
                    switch (minMax) {
                        case 0: dataBarRule.setMinPoint(criterion); break;
                        case 1: dataBarRule.setMaxPoint(criterion); break;
                    }
                    ++minMax;
                    break;
                }
                case color: {
                    dataBarRule.setBarColor(new Color(readColor(reader).getRGB()));
                    break;
                }
            }
        }
    }

    /**
     * cfvo thresholds fill the rule's criteria array in order, and its length limits how many may
     * appear. showValue false means the icon is shown without the value.
     */
    private void readIconSet(final XmlElementReader reader,
                             final IconSetRule iconSetRule
    ) throws XmlParseException, CellException {
        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case iconSet: iconSetRule.setIconSet(parseIconSet(reader.getText())); break;
                case percent: iconSetRule.setPercentileValues(reader.getBoolean()); break;
                case reverse: iconSetRule.setReverseOrder(reader.getBoolean()); break;
                case showValue: iconSetRule.setShowIconOnly(!reader.getBoolean()); break;
            }
        }

        int cfvo = 0;
        final CfvoCriterion[] criteria = iconSetRule.getIconCriteria();
        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case cfvo: {
                    CfvoCriterion criterion = new CfvoCriterion();
                    readCfvo(reader, criterion);
                    criteria[cfvo] = criterion;
                    ++cfvo;
                    break;
                }
            }
        }
    }

    /**
     * Makes one DataValidationImpl per dataValidation from its sqref areas, operator, type,
     * messages and formulas, and adds it to the sheet. It then applies a ValidationFormat with the
     * rule and error texts to each of the validation's areas.
     */
    private void readDataValidations(final XmlElementReader reader) throws XmlParseException, CellException {
        final Worksheet sheet = environment.sheetImpl();

        DataValidationRecord prompt = new DataValidationRecord();

        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case disablePrompts: prompt.setPromtBoxVisible(reader.getBoolean()); break;
                case xWindow: prompt.setPromtBoxHPos(reader.getInt()); break;
                case yWindow: prompt.setPromtBoxVPos(reader.getInt()); break;
            }
        }

        for (final Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case dataValidation: {
                    DataValidationImpl validation = new DataValidationImpl(sheet);

                    for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case sqref: {
                                // sqref lists areas separated by spaces, so "A1:A5 C3" gives two
                                // areas, each copied into a new CellArea.
                                String[] s = reader.getText().split(" ");
                                int len = s.length;
                                final DatabaseRegion range = new DatabaseRegion();
                                for (int i = 0; i < len; i++) {
                                    AddressParser addressParser = new AddressParser();
                                    final CellArea ca = addressParser.getArea(s[i]);
                                    range.add(new CellArea(ca.getRow1(), ca.getCol1(), ca.getRow2(), ca.getCol2()));
                                }

                                validation.setRegion(range);
                                break;
                            }
                            case operator: validation.setOperator(parseValidationOperator(reader.getText())); break;
                            case type: validation.setType(parseValidationType(reader.getText())); break;
                            case allowBlank: reader.getText(); break;
                            case error: validation.setErrorBoxText(reader.getText()); break;
                            case errorStyle: validation.setErrorStyle(parseErrorStyle(reader.getText())); break;
                            case errorTitle: validation.setErrorBoxTitle(reader.getText()); break;
                            case prompt: validation.setPromtBoxText(reader.getText()); break;
                            case promptTitle: validation.setPromtBoxTitle(reader.getText()); break;
                            case showDropDown: reader.getText(); break;
                            case showErrorMessage: reader.getText(); break;
                            case showInputMessage: reader.getText(); break;
                        }
                    }

                    for (final Element4Sheet element4Sheet1: (Iterable<Element4Sheet>) reader.childElements()) {
                        switch (element4Sheet1) {
                            case formula1:
                                // Formulas are set relative to row 0, column 0.
                                validation.setFormula1(reader.getText(), 0, 0);
                                break;
                            case formula2:
                                validation.setFormula2(reader.getText(), 0, 0);
                                break;
                        }
                    }

                    sheet.addValidation(validation);
                    // The cells of its areas carry the rule, as those of a rule read from an .xls do.
                    for (int i = 0; i < validation.getAreaCount(); i++) {
                        final CellArea area = validation.getArea(i);
                        final ValidationFormat edit = new ValidationFormat(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
                        // The rule text is taken at the area's top-left cell. An area without a
                        // formula rule still gets its messages and cell formats.
                        final String rule = validation.getValidationFormula1(area.getRow1(), area.getCol1());
                        if (rule != null)
                            edit.setValidationRule(environment.bookImpl(), rule, area.getRow1(), area.getCol1());
                        edit.setValidationText(validation.getErrorBoxText());
                        edit.setValidationErrorTitle(validation.getErrorBoxTitle());
                        edit.setCellFormats(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Parses the VML part named by r:id. If the sheet then has comments, it also reads the sheet's
     * comments part.
     */
    private void readLegacyDrawing(final XmlElementReader reader,
                                   final RelationTable relations
    ) throws XmlParseException, CellException {

        final Worksheet sheet = environment.sheetImpl();

        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case r_id: {
                    final String rId = reader.getText();
                    String path = relations.getTarget(rId);
                    VmlParser.ParseVmlShapes(packageParts, environment, path);

                    if (sheet.getCommentsCount() > 0) {
                        // The comments part is found by its relation type, not by an id in the
                        // sheet part.
                        String relationId = relations.FindRelationByContentType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments");
                        if (relationId != null)
                            VmlParser.ParseComments(packageParts, environment, relationId, this);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Parses the header and footer VML part named by r:id with the same VML parser.
     */
    private void readLegacyDrawingHF(final XmlElementReader reader, final RelationTable relations)
            throws XmlParseException, CellException {

        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case r_id: {
                    final String rId = reader.getText();
                    String path = relations.getTarget(rId);
                    VmlParser.ParseVmlShapes(packageParts, environment, path);
                    break;
                }
            }
        }
    }

    /**
     * Hands the drawing part named by r:id to VmlParser.ParseDrawings.
     */
    private void readDrawing(final XmlElementReader reader, final RelationTable relations)
            throws XmlParseException, CellException {

        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case r_id: {
                    final String rId = reader.getText();
                    String path = relations.getTarget(rId);
                    VmlParser.ParseDrawings(packageParts, environment, path);
                    break;
                }
            }
        }

    }

    /**
     * Replaces the defaults from lockSheet with each attribute given. The hex password is kept as
     * a short.
     */
    private void readSheetProtection(final Worksheet sheet, final XmlElementReader reader) throws XmlParseException, CellException {
        int objectsPos = 0;
        int scenariosPos = 0;
        final Worksheet.RWSheetImpl rwSheet = sheet.getRWSheet();
        for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (style) {
                case autoFilter: rwSheet.setAutoFilterLocked(reader.getBoolean()); break;
                case deleteColumns: rwSheet.setDeleteColumnsLocked(reader.getBoolean()); break;
                case deleteRows: rwSheet.setDeleteRowsLocked(reader.getBoolean()); break;
                case formatCells: rwSheet.setFormatCellsLocked(reader.getBoolean()); break;
                case formatColumns: rwSheet.setFormatColumnsLocked(reader.getBoolean()); break;
                case formatRows: rwSheet.setFormatRowsLocked(reader.getBoolean()); break;
                case insertColumns: rwSheet.setInsertColumnsLocked(reader.getBoolean()); break;
                case insertHyperlinks: rwSheet.setInsertHyperlinksLocked(reader.getBoolean()); break;
                case insertRows: rwSheet.setInsertRowsLocked(reader.getBoolean()); break;
                case objects: objectsPos = 1; rwSheet.setObjectsLocked(reader.getBoolean()); break;
                case password: rwSheet.setProtectionPassword((short) XmlUtil.getHexInt(reader.getText())); break;
                case pivotTables: rwSheet.setPivotTablesLocked(reader.getBoolean()); break;
                case scenarios: scenariosPos = 1; rwSheet.setScenariosLocked(reader.getBoolean()); break;
                case selectLockedCells: rwSheet.setSelectLockedCellsLocked(reader.getBoolean()); break;
                case selectUnlockedCells: rwSheet.setSelectUnlockedCellsLocked(reader.getBoolean()); break;
                case sheet: rwSheet.setSheetLocked(reader.getBoolean()); break;
                case sort: rwSheet.setSortLocked(reader.getBoolean()); break;

            }
        }

        // Only when the sheet flag is on are objects and scenarios that the element does not name
        // unlocked. So sheetProtection with only sheet=1 ends with objects and scenarios unlocked
        // while the other lockSheet defaults stay.
        if (rwSheet.isSheetLocked()) {
            if (objectsPos == 0)
                rwSheet.setObjectsLocked(false);

            if (scenariosPos == 0)
                rwSheet.setScenariosLocked(false);

        }
    }

    /**
     * Adds a Control for each control element, with its relation, name and shape id. An
     * mc:AlternateContent block is read whole as markup text, stored as one Control, and marks the
     * sheet as using alternate content. Each relation id found inside the block also gets its own
     * Control.
     */
    private void readControls(final Worksheet sheet, final XmlElementReader reader, final RelationTable relationTable)
            throws XmlParseException, CellException {
        // An explicit iterator is used because getElementText is given it and consumes the
        // alternate content through the same iteration.
        final Iterator iterator = reader.childElements().iterator();
        while (iterator.hasNext()) {
            final Element4Sheet element4Sheet = (Element4Sheet) iterator.next();
            switch (element4Sheet) {
                case control: {
                    final Control control = new Control();
                    for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case r_id: control.relationId = reader.getText();
                                control.relation = relationTable.getRelation(control.relationId);
                                break;
                            case name: control.name = reader.getText(); break;
                            case shapeId: control.shapeId = reader.getInt(); break;
                        }
                    }

                    sheet.getControls().add(control);
                    break;
                }
                case mc_AlternateContent: {
                    HashMap<String, String> relationIdMap = new HashMap<String, String>();
                    // the alternate content is consumed through the sheet's own iterator
                    String alternateContent1 = reader.getElementText(iterator, relationIdMap);

                    final Control control1 = new Control();
                    control1.markup = alternateContent1;
                    sheet.getControls().add(control1);
                    sheet.setUseAlternateContent(true);

                    // Each relation id collected from inside the block gets a Control carrying the
                    // relation looked up for it.
                    for (String relationId: relationIdMap.keySet()) {
                        final Control relationControl = new Control();
                        relationControl.relationId = relationId;
                        relationControl.relation = relationTable.getRelation(relationControl.relationId);
                        sheet.getControls().add(relationControl);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Reads each externalReference in order, opens its externalLink part and that part's
     * relations, and maps "1", "2" and so on to the resolved book name. Without an
     * externalReferences element the map is empty.
     */
    private Hashtable readExternalReferences(final Element root, final Hashtable relations) throws Exception {
        final Element references = XmlUtil.getChildNodeByTagName(root, "externalReferences");

        if (references == null)
            return new Hashtable();

        Workbook book = environment.bookImpl();
        book.getCalcEngine().getReader(book, (short) 11, false);

        Hashtable externalRefs = new Hashtable();

        NodeList nodes = XmlUtil.getChildNodesByTagName(references, "externalReference");

        // Numbering starts at 1 to match the [1], [2] indexes in formulas. Keys are strings, the
        // form parseString looks them up in.
        int index = 1;
        for (int i = 0; i < nodes.getLength(); ++i) {
            Element externRef = (Element) nodes.item(i);
            String rId = XmlUtil.getAttribute(externRef, "r:id");
            final Relationship rel = (Relationship) relations.get(rId);
            String path = rel.getTarget();
            if (!path.startsWith("/xl/"))
                path = "/xl/" + path;
            //
            // Read the external sheet relations
            //
            int i2 = path.lastIndexOf('/');
            // The relations part sits in a _rels folder beside it:
            // /xl/externalLinks/_rels/externalLink1.xml.rels.
            final String relName = path.substring(0, i2) + "/_rels/" + path.substring(i2 + 1) + ".rels";
            final RelationTable relations2 = readRelations(relName);
            String externBookName = readExternalBook(path, relations2);
            externalRefs.put(String.valueOf(index++), externBookName);
        }

        return externalRefs;
    }

    /**
     * Streams the external link part and returns the name from its externalBook element, or null
     * when there is none.
     */
    private String readExternalBook(final String path,
                                    final RelationTable relations) throws CellException, XmlParseException, IOException, SAXException, ParserConfigurationException {
        String externBookName = null;
        try {
            final Workbook book = environment.bookImpl();
            final CalcEngine calcEngine = book.getCalcEngine();
            final InputStream inputStream = packageParts.GetPart(path);
            final XmlReaderFactory factory = new XmlReaderFactory();
            XmlNamespaces xmlNamespaces = new XmlNamespaces("http://schemas.openxmlformats.org/spreadsheetml/2006/main");
            xmlNamespaces.add("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
            xmlNamespaces.add("mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
            final XmlElementReader reader = factory.createXMLReader(xmlNamespaces, Element4Sheet.class, Attribute4Sheet.class, inputStream);
            for (Element4Sheet item : (Iterable<Element4Sheet>) reader.childElements()) {
                switch (item) {
                    case externalBook: externBookName = readExternalBookData(reader, book, calcEngine, relations); break;
                }
            }

        } finally {
        }
        return externBookName;
    }

    /**
     * Builds an external book named by its relation target, with its sheet names and defined
     * names, and registers it with the calc engine. When the package has a file path and the name
     * does not start with /, the name is resolved against the folder of that file.
     */
    private String readExternalBookData(
            final XmlElementReader reader,
            final Workbook book,
            final CalcEngine calcEngine,
            final RelationTable relationTable)
            throws XmlParseException, CellException {
        String externBookName = null;
        final ExternalBookTypes.RWExternalBook externalBook = calcEngine.makeExternalBook().getRWExternalBook();
        ArrayList sheetNames = new ArrayList();
        ArrayList definedNames = new ArrayList();
        for (Attribute4Sheet attribute : (Iterable<Attribute4Sheet>) reader.attributes()) {
            switch (attribute) {
                case r_id: externBookName = relationTable.getTarget(reader.getText()); break;
            }
        }

        for (Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case sheetNames: readSheetNames(reader, sheetNames); break;
                case definedNames: readDefinedNames(reader, definedNames); break;
            }
        }

        String parentFilePath = packageParts.getZipFilePath();
        if (parentFilePath != null)
        {
            // A name starting with / is kept as it is, and anything else, including a URL, goes to
            // resolvePath.
            if (!externBookName.startsWith("/"))
                externBookName = resolvePath(parentFilePath, externBookName);
        }
        externalBook.setName(externBookName);
        externalBook.addSheets(sheetNames);
        externalBook.addNames(book.getGroup(), definedNames);

        calcEngine.addExternalBook(externalBook.getSupBook(), book);

        return externBookName;
    }

    /**
     * Turns a link target into a canonical file path. A target that parses as a URL uses its
     * decoded path; anything else is URL-decoded and taken relative to the folder of the parent
     * file. When canonicalisation fails, the absolute path is returned instead.
     */
    private String resolvePath(String parent, String child)
    {
        File childFile;
        String decodedPath = child;
        boolean success = false;
        try
        {
            // toURI().getPath() decodes escapes, so file:/tmp/a%20b.xlsx gives /tmp/a b.xlsx.
            decodedPath = new URL(child).toURI().getPath();
            success = true;
        }
        catch (Exception e) // Cannot parse as URL so just decode
        {
            try
            {
                // URLDecoder also turns + into a space, so a relative target like a+b.xlsx becomes
                // "a b.xlsx".
                decodedPath = URLDecoder.decode(child, "UTF-8");
            }
            catch (UnsupportedEncodingException e1)
            {
            }
        }
        // An opaque URI has no path component, so getPath returns null for it and the
        // AssertionError is thrown.
        if (decodedPath == null)
        {
            throw new AssertionError();
        }
        if (success)
        {
            childFile = new File(decodedPath);
        }
        else
        {
            // a relative path is resolved against the folder of the parent file
            File parentFile = new File(parent);
            // The parent file's folder is the base for relative targets.
            File normalisedParent = new File(parentFile.getParent());
            childFile = new File(normalisedParent, decodedPath);
        }
        try
        {
            // getCanonicalPath removes . and .. parts, so folder/../Book2.xlsx resolves beside the
            // folder.
            return childFile.getCanonicalPath();
        }
        catch (IOException ioe)
        {
            return childFile.getAbsolutePath();
        }
    }

    /**
     * Appends the val of each sheetName in order.
     */
    private void readSheetNames(final XmlElementReader reader, final ArrayList sheetNames) throws XmlParseException, CellException {
        for (Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case sheetName: {
                    for (Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case val: sheetNames.add(reader.getText()); break;
                        }
                    }

                    break;
                }
            }
        }
    }

    /**
     * Appends only each defined name's name attribute; nothing else of the element is read.
     */
    private void readDefinedNames(final XmlElementReader reader, final ArrayList definedNames) throws XmlParseException, CellException {
        for (Element4Sheet element4Sheet: (Iterable<Element4Sheet>) reader.childElements()) {
            switch (element4Sheet) {
                case definedName: {
                    for (final Attribute4Sheet style: (Iterable<Attribute4Sheet>) reader.attributes()) {
                        switch (style) {
                            case name: definedNames.add(reader.getText()); break;
                        }
                    }

                    break;
                }
            }
        }
    }

    /**
     * Attribute names the sheet, shared string and external link readers switch on. r_id is
     * matched where the code expects the r:id attribute.
     */
    public enum Attribute4Sheet {
        ref,
        tabSelected,
        workbookViewId,
        defaultRowHeight,
        defaultColWidth,
        r,
        spans,
        t,
        left,
        right,
        top,
        bottom,
        header,
        footer,
        aca,
        bx,
        ca,
        del1,
        del2,
        dt2D,
        dtr,
        r1,
        r2,
        si,
        r_id,
        sqref,
        dxfId,
        operator,
        type,
        priority,
        stopIfTrue,
        bestFit,
        collapsed,
        customWidth,
        customHeight,
        hidden,
        max,
        min,
        outlineLevel,
        style,
        width,
        tooltip,
        location,
        showFormulas,
        showGridLines,
        showZeros,
        showRowColHeaders,
        showOutlineSymbols,
        zoomScale,
        topLeftCell,
        rightToLeft,
        defaultGridColor,
        activePane,
        state,
        xSplit,
        ySplit,
        activeCell,
        activeCellId,
        pane,
        ht,
        s,
        customFormat,
        colId,
        blank,
        val,
        and,
        filterVal,
        percent,
        blackAndWhite,
        copies,
        firstPageNumber,
        useFirstPageNumber,
        fitToHeight,
        fitToWidth,
        orientation,
        pageOrder,
        paperSize,
        scale,
        codeName,
        enableFormatConditionsCalculation,
        filterMode,
        published,
        syncHorizontal,
        syncRef,
        syncVertical,
        transitionEntry,
        transitionEvaluation,
        autoPageBreaks,
        fitToPage,
        applyStyles,
        summaryBelow,
        summaryRight,
        count,
        manualBreakCount,
        id,
        display,
        gridLines,
        gridLinesSet,
        headings,
        horizontalCentered,
        verticalCentered,
        password,
        autoFilter,
        deleteColumns,
        deleteRows,
        formatCells,
        formatColumns,
        formatRows,
        insertColumns,
        insertHyperlinks,
        insertRows,
        objects,
        pivotTables,
        scenarios,
        selectLockedCells,
        selectUnlockedCells,
        sheet,
        sort,
        zoomToFit,
        windowProtection,
        indexed,
        rgb,
        theme,
        tint,
        minLength,
        maxLength,
        showValue,
        iconSet,
        reverse,
        disablePrompts,
        xWindow,
        yWindow,
        allowBlank,
        error,
        errorStyle,
        errorTitle,
        prompt,
        promptTitle,
        showDropDown,
        showErrorMessage,
        showInputMessage,
        name,
        shapeId,
        text,
        view,
        zoomScalePageLayoutView,
        auto,
        alignWithMargins,
        differentFirst,
        differentOddEven,
        scaleWithDoc,
        pivot
    }

    /**
     * Element names the sheet, shared string and external link readers switch on. Font and rich
     * text tags are here too, because readFont and readColor run with these enums even for the
     * styles part.
     */
    public enum Element4Sheet {
        worksheet,
        chartsheet,
        dimension,
        sheetViews,
        sheetView,
        sheetFormatPr,
        sheetData,
        row,
        c,
        f,
        is,
        v,
        pageMargins,
        drawing,
        conditionalFormatting,
        cfRule,
        formula,
        cols,
        col,
        hyperlinks,
        hyperlink,
        pane,
        selection,
        autoFilter,
        filterColumn,
        customFilters,
        customFilter,
        filters,
        filter,
        top10,
        colorFilter,
        pageSetup,
        sheetPr,
        pageSetUpPr,
        outlinePr,
        rowBreaks,
        colBreaks,
        brk,
        headerFooter,
        oddFooter,
        oddHeader,
        evenFooter,
        evenHeader,
        firstFooter,
        firstHeader,
        printOptions,
        mergeCells,
        mergeCell,
        sheetProtection,
        tabColor,
        r,
        rPr,
        t,
        color,
        b,
        i,
        u,
        strike,
        shadow,
        sz,
        name,
        charset,
        rFont,
        si,
        colorScale,
        dataBar,
        iconSet,
        cfvo,
        dataValidations,
        dataValidation,
        formula1,
        formula2,
        legacyDrawing,
        legacyDrawingHF,
        controls,
        control,
        externalBook,
        sheetNames,
        sheetName,
        sheetDataSet,
        definedNames,
        definedName,
        mc_AlternateContent,
        vertAlign,
        family,
        scheme,
        outline
    }

    /**
     * Attribute names the styles part readers switch on.
     */
    public enum Attribute4Style {
        numFmtId,
        formatCode,
        count,
        diagonalDown,
        diagonalUp,
        outline,
        style,
        patternType,
        val,
        applyAlignment,
        applyBorder,
        applyFill,
        applyFont,
        applyNumberFormat,
        applyProtection,
        borderId,
        fillId,
        fontId,
        pivotButton,
        quotePrefix,
        xfId,
        name,
        builtinId,
        iLevel,
        hidden,
        customBuiltin,
        horizontal,
        indent,
        justifyLastLine,
        readingOrder,
        relativeIndent,
        shrinkToFit,
        textRotation,
        vertical,
        wrapText,
        locked,
        rgb,
        type,
        top,
        bottom,
        left,
        right,
        degree
    }

    /**
     * Element names the styles part readers switch on, from the top-level sections down to font,
     * border and gradient children.
     */
    public enum Element4Style {
        styleSheet,
        numFmts,
        numFmt,
        borders,
        border,
        bottom,
        diagonal,
        left,
        right,
        top,
        color,
        fills,
        fill,
        patternFill,
        bgColor,
        fgColor,
        fonts,
        font,
        b,
        charset,
        condense,
        extend,
        family,
        name,
        i,
        outline,
        scheme,
        shadow,
        strike,
        sz,
        u,
        vertAlign,
        cellStyleXfs,
        xf,
        alignment,
        protection,
        cellStyles,
        cellStyle,
        cellXfs,
        colors,
        indexedColors,
        rgbColor,
        dxfs,
        dxf,
        extLst,
        rFont,
        gradientFill,
        stop
    }

}
