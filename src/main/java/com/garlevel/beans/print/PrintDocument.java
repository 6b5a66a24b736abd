/*
 * Prints the pages of a document image on a worker thread started by init or printCall, using one
 * of two routes. On Windows, installPrintComponent downloads a native helper executable on the
 * first init. run then launches the helper, talks to it over a local socket, and writes each
 * requested page to a bitmap file through saveBufferedImageAsBMP and getDIBInfo. Without the
 * helper, run shows a PrintPageSelectionDialog and returns; when the dialog answers through
 * printCall, run starts again and draws each page into an AWT PrintJob, scaled to 72 dots per
 * inch. The page source, range and option flags are fields shared across these calls, results go
 * to PrintInterface.printComplete, and finalize clears the per-job state.
 */
package com.garlevel.beans.print;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.garlevel.annotations.NG_Annotations;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6DecodeParam;
import com.garlevel.niplj.generic.Defaults;
import com.garlevel.niplj.generic.NG_BufferedImage;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.operations.NG_ImageProducer;
import com.garlevel.ui.dialog.PrintPageSelectionDialog;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.zip.ZipInputStream;

import netscape.security.PrivilegeManager;

/**
 * init and printCall both start this object by wrapping it in a new Thread. run therefore executes
 * once per init and once per OK from the dialog, and the fields carry state from one run to the
 * next.
 */
public class PrintDocument extends Thread
{

    /**
     * Source of the image: a local path, a URL, or, with server support, the URL of the current
     * page, rebuilt for each page in the loop.
     */
    private String m_sImageURL;
    private PrintJob m_PrintSpool;
    /**
     * Number of pages in the current job, set from the helper's reply or from the dialog's choice.
     */
    private int m_iPagesToPrint;
    /**
     * First page, counted from 1; loop step i prints page i + m_iStartPage - 1.
     */
    private int m_iStartPage;
    private int m_iTotalPages;
    private Frame m_Frame;
    private MediaTracker m_Tracker;
    /**
     * Set to true only by installPrintComponent, and only on Windows. run clears it if the helper
     * file is missing, which sends the job down the dialog route.
     */
    private boolean m_isPrintNative;
    private boolean m_isMultiPage;
    /**
     * Set by printCall. run shows the dialog while this is false, prints once it is true, and
     * clears it again when the job ends.
     */
    private boolean m_OKCalled;
    /**
     * When true, each page is fetched from its own URL built from m_sImageURL_Leading and
     * m_sImageURL_Trailing instead of being decoded by page number from one stream.
     */
    private boolean m_isMultiPageServerSupport;
    /**
     * Base path of the files shared with the helper: a random directory under the user home,
     * followed by "temp".
     */
    private String m_sFileName;
    private Image m_img;
    private Graphics m_PrintGraphics;
    /**
     * When true, the job prints the page the viewer already holds and decodes nothing from the
     * source.
     */
    private boolean m_isCurrentPrinting;
    /**
     * The parts of the server URL before and after the page number, split by setServerImageURL.
     */
    private String m_sImageURL_Leading;
    private String m_sImageURL_Trailing;
    private String m_sUserHome;
    private String m_sOsName;
    private String m_sFileSeparator;
    /**
     * Full path of the helper executable, or null after a failed install.
     */
    private String m_sPrintAccelerator;
    private PrintPageSelectionDialog printDialog;
    private PrintInterface m_PrintingInterface;
    private boolean m_isAnnotationPresent;
    private String m_sDialogTitle;
    private String m_sPrintJobTitle;
    private String m_zipFileURL;
    /**
     * Makes init install the helper on its first call only.
     */
    private boolean firstTime;
    /**
     * One of the PRINT_ constants below; it selects the request token sent to the helper and is
     * passed to the dialog.
     */
    private int m_iPrintOption;
    private static final String WINACCELERATOR = "PrintWin.exe";
    /**
     * Ten minutes in milliseconds; run uses the same literal for both the accept timeout and the
     * read timeout.
     */
    private static final int SOCKETTIMEOUT = 600000;
    /**
     * These values match the cases 0, 1 and 2 of the request switch in run.
     */
    public static final int PRINT_ALL_OPTIONS = 0;
    public static final int PRINT_WITH_ANNOTATIONS = 1;
    public static final int PRINT_WITHOUT_ANNOTATIONS = 2;
    /**
     * Target dots per inch on the AWT route; run uses the literal 72 when it scales each page.
     */
    private static final int PRINTER_RESOLUTION = 72;

    /**
     * Stores the collaborators and titles only; the helper is installed later, on the first init.
     */
    public PrintDocument(PrintInterface objPrint, Frame objCurrentFrame, String sZipName, String sDialogTitle, String sPrintTitle, int iPrintOption)
    {
        firstTime = true;
        m_iStartPage = 1;
        m_iTotalPages = 1;
        m_zipFileURL = sZipName;
        m_PrintingInterface = objPrint;
        m_Frame = objCurrentFrame;
        m_iPrintOption = iPrintOption;
        m_Tracker = new MediaTracker(m_Frame);
        m_sDialogTitle = sDialogTitle;
        // Titles that contain a space are wrapped in double quotes so that each stays a single
        // argument in the helper command line that run builds.
        if(m_sDialogTitle.indexOf(" ") != -1)
            m_sDialogTitle = (new StringBuffer("\"")).append(m_sDialogTitle).append("\"").toString();
        m_sPrintJobTitle = sPrintTitle;
        if(m_sPrintJobTitle.indexOf(" ") != -1)
            m_sPrintJobTitle = (new StringBuffer("\"")).append(m_sPrintJobTitle).append("\"").toString();
        // m_isPrintNative still holds its default false here, so the dialog is always created; run
        // relies on it whenever the helper turns out to be unusable.
        if(!m_isPrintNative)
            printDialog = new PrintPageSelectionDialog(m_Frame, this, m_iPrintOption);
    }

    /**
     * Sets up one print job, starts the worker thread and returns 1 at once. The outcome arrives
     * later through printComplete.
     */
    public int init(String sServerImageURL, boolean isMultiPage, boolean isServerSupport, int iStartPage, int iTotalPages)
    {
        if(firstTime)
        {
            installPrintComponent(m_zipFileURL);
            firstTime = false;
        }
        // Asks for finalization and collection so the previous job's images are released before
        // new pages are decoded.
        System.runFinalization();
        System.gc();
        m_sImageURL = sServerImageURL;
        m_isMultiPage = isMultiPage;
        m_isMultiPageServerSupport = isServerSupport;
        m_iStartPage = iStartPage;
        // The page count is replaced only for multi-page documents; otherwise it keeps the value 1
        // that the constructor or finalize set.
        if(m_isMultiPage)
            m_iTotalPages = iTotalPages;
        // This must happen before the thread starts, because the page loop reads the split URL
        // parts.
        if(m_isMultiPageServerSupport)
            setServerImageURL();
        (new Thread(this)).start();
        return 1;
    }

    /**
     * Runs one attempt at a print job: the helper route when it is available, otherwise the dialog
     * route. Every exit reports failure or success through printComplete and, apart from the early
     * return that shows the dialog, most paths end by calling finalize.
     */
    public void run()
    {
        int intX = 0;
        try
        {
            // Asks the browser for elevated rights according to the VM vendor. A failure is
            // reported through printComplete(false), but execution carries on.
            if(System.getProperty("java.vendor").indexOf("Microsoft") != -1)
                try
                {
                    PolicyEngine.assertPermission(PermissionID.SYSTEM);
                }
                catch(Throwable t)
                {
                    m_PrintingInterface.printComplete(false);
                }
            else
            if(System.getProperty("java.vendor").indexOf("Netscape") != -1)
                try
                {
                    PrivilegeManager.enablePrivilege("UniversalPrintJobAccess");
                    PrivilegeManager.enablePrivilege("UniversalExecAccess");
                    PrivilegeManager.enablePrivilege("UniversalFileAccess");
                    PrivilegeManager.enablePrivilege("UniversalConnect");
                }
                catch(Throwable t)
                {
                    m_PrintingInterface.printComplete(false);
                }
            try
            {
                // When installPrintComponent failed, m_sPrintAccelerator is null. new File(null)
                // then throws NullPointerException, and the catch below turns the helper route off
                // in that case as well.
                if(!(new File(m_sPrintAccelerator)).exists())
                    m_isPrintNative = false;
            }
            catch(NullPointerException e)
            {
                m_isPrintNative = false;
            }
            if(m_isPrintNative)
            {
                // Picks a directory name from 0 to 9999 under the user home. If mkdir fails, for
                // example because that name already exists, the job is reported failed further
                // down.
                int iRandInt = (int)(Math.random() * 10000D);
                m_sFileName = (new StringBuffer(String.valueOf(m_sUserHome))).append(m_sFileSeparator).append(iRandInt).toString();
                if((new File(m_sFileName)).mkdir())
                {
                    m_sFileName = (new StringBuffer(String.valueOf(m_sFileName))).append(m_sFileSeparator).append("temp").toString();
                    ServerSocket serverSocket = null;
                    // The first port tried; after the loop, this variable holds the port that was
                    // actually bound and is passed to the helper.
                    int portIncrement = 4444;
                    Socket socketConnection = null;
                    // try ports upward from 4444 until one can be bound
                    while(serverSocket == null)
                    {
                        try
                        {
                            ServerSocket candidate = new ServerSocket(portIncrement);
                            candidate.setSoTimeout(600000);
                            serverSocket = candidate;
                        }
                        catch(IOException e)
                        {
                            // Each port that cannot be bound moves the search up by one; once the
                            // count passes 65536 the job fails.
                            if(++portIncrement > 65536)
                            {
                                m_PrintingInterface.printComplete(false);
                                return;
                            }
                        }
                    }
                    // The helper receives the base file name with ".nff" appended, quoted if it
                    // contains a space, so the argument stays whole.
                    String serverCommand = (new StringBuffer(String.valueOf(m_sFileName))).append(".nff").toString();
                    if(serverCommand.indexOf(" ") != -1)
                        serverCommand = (new StringBuffer("\"")).append(serverCommand).append("\"").toString();
                    // Command line: helper path, base file argument, total pages, port, dialog
                    // title, job title, separated by spaces. The titles were already quoted in the
                    // constructor.
                    serverCommand = (new StringBuffer(String.valueOf(m_sPrintAccelerator))).append(" ").append(serverCommand).append(" ").append(m_iTotalPages).append(" ").append(portIncrement).append(" ").append(m_sDialogTitle).append(" ").append(m_sPrintJobTitle).toString();
                    Runtime.getRuntime().exec(serverCommand);
                    try
                    {
                        // Blocks until the launched helper connects back, for at most ten minutes.
                        // A timeout or other error closes the server socket and reports failure.
                        socketConnection = serverSocket.accept();
                        socketConnection.setSoTimeout(600000);
                    }
                    catch(IOException e)
                    {
                        try
                        {
                            serverSocket.close();
                        }
                        catch(Exception exception) { }
                        m_PrintingInterface.printComplete(false);
                        return;
                    }
                    try
                    {
                        PrintWriter outServer = new PrintWriter(socketConnection.getOutputStream(), true);
                        BufferedReader inClient = new BufferedReader(new InputStreamReader(socketConnection.getInputStream()));
                        char buf[] = new char[50];
                        int iOffSet = 0;
                        // The first message tells the helper whether annotations exist and, if
                        // they do, which print option applies. It is printed without a line
                        // terminator, so the helper receives it as raw characters.
                        if(m_isAnnotationPresent)
                        {
                            switch(m_iPrintOption)
                            {
                            case 0: // '\0'
                                outServer.print("IS_PRN_A_ANNOT");
                                break;

                            case 1: // '\001'
                                outServer.print("IS_PRN_A_WITH_ANNOT");
                                break;

                            case 2: // '\002'
                                outServer.print("IS_PRN_A_WITHOUT_ANNOT");
                                break;

                            default:
                                break;
                            }
                            outServer.flush();
                        } else
                        {
                            outServer.print("IS_PRN_A");
                            outServer.flush();
                        }
                        // One read of up to 50 characters holds the helper's reply. End of stream
                        // throws, and the outer catch reports failure.
                        if((iOffSet = inClient.read(buf, 0, 50)) == -1)
                            throw new IOException();
                        String sRange = (new String(buf, 0, iOffSet)).trim();
                        // A reply that contains "NO" cancels the job. Any other reply selects the
                        // current page, all pages or a range.
                        if(sRange.indexOf("NO") == -1)
                        {
                            // "CURRENT WITHOUT" has to be tested before "CURRENT WITH", because
                            // the second text is also contained in the first.
                            if(sRange.indexOf("CURRENT WITHOUT") != -1)
                            {
                                m_iPagesToPrint = 1;
                                m_iStartPage = 1;
                                intX = 0;
                                m_isCurrentPrinting = true;
                            } else
                            if(sRange.indexOf("CURRENT WITH") != -1)
                            {
                                m_iPagesToPrint = 1;
                                m_iStartPage = 1;
                                // With annotations, the current page's annotations are written to
                                // the base name plus "1.ini" for the helper to pick up; any error
                                // in writing them is ignored.
                                Object objAnnot = m_PrintingInterface.getNG_Annotations();
                                if(objAnnot != null)
                                    try
                                    {
                                        FileOutputStream objFout = new FileOutputStream((new StringBuffer(String.valueOf(m_sFileName))).append("1.ini").toString());
                                        DataOutputStream objOut = new DataOutputStream(objFout);
                                        ((NG_Annotations)objAnnot).isSaveININotForPrint = false;
                                        ((NG_Annotations)objAnnot).saveAnnotations(objOut);
                                        objFout.flush();
                                        objOut.flush();
                                        objFout.close();
                                        objOut.close();
                                        objFout = null;
                                        objOut = null;
                                    }
                                    catch(Throwable t) { }
                                intX = 1;
                                m_isCurrentPrinting = true;
                            }
                            if(sRange.startsWith("ALL"))
                            {
                                m_iPagesToPrint = m_iTotalPages;
                                m_iStartPage = 1;
                            } else
                            if(sRange.startsWith("RANGE"))
                            {
                                // Parses "RANGE a TO b". For "RANGE 3 TO 7", " TO" sits at index
                                // 7, so fp = substring(6, 7) = "3" and lp = substring(11) = "7",
                                // giving start 3 and 7 - 3 + 1 = 5 pages.
                                int iStartIndex = sRange.indexOf("RANGE");
                                int iTo = sRange.indexOf(" TO");
                                String fp = sRange.substring(iStartIndex + 6, iTo);
                                String lp = sRange.substring(iTo + 4);
                                try
                                {
                                    m_iStartPage = Integer.parseInt(fp);
                                    m_iPagesToPrint = Integer.parseInt(lp) - m_iStartPage + 1;
                                }
                                catch(NumberFormatException e)
                                {
                                    m_PrintingInterface.printComplete(false);
                                    return;
                                }
                            }
                            RandomInputStreamSource randomInputStreamSource = null;
                            if(!m_isMultiPageServerSupport)
                            {
                                boolean isLocal = false;
                                // A path counts as local when the string is longer than 4
                                // characters and either starts with a drive letter followed by a
                                // colon and a slash or backslash, or starts with a slash or
                                // backslash. "C:\docs\a.tif" is read as a file; anything else is
                                // opened as a URL.
                                if(m_sImageURL != null && m_sImageURL.length() > 4 && (m_sImageURL.charAt(1) == ':' && m_sImageURL.charAt(2) == '\\' || m_sImageURL.charAt(1) == ':' && m_sImageURL.charAt(2) == '/' || m_sImageURL.charAt(0) == '\\' || m_sImageURL.charAt(0) == '/'))
                                    isLocal = true;
                                if(!isLocal)
                                {
                                    URL url = new URL(m_sImageURL);
                                    // A remote image is wrapped in a RandomInputStreamSource with
                                    // a 4096 buffer, which is then started on its own
                                    // "ImageThread" so that pages can be decoded from it.
                                    randomInputStreamSource = new RandomInputStreamSource(url.openStream(), 4096);
                                } else
                                {
                                    randomInputStreamSource = new RandomInputStreamSource(m_sImageURL);
                                }
                                (new Thread(randomInputStreamSource, "ImageThread")).start();
                            }
                            for(int i = 1; i <= m_iPagesToPrint; i++)
                            {
                                // Maps loop step i to the document page; with start 3 and 5 pages
                                // it runs through pages 3 to 7.
                                int iOffset = i + m_iStartPage - 1;
                                if(!m_isCurrentPrinting)
                                {
                                    if(m_isMultiPageServerSupport)
                                    {
                                        // Server support: each page has its own URL, made by
                                        // placing the page number between the leading and trailing
                                        // parts, and that response is decoded as page 1.
                                        m_sImageURL = (new StringBuffer(String.valueOf(m_sImageURL_Leading))).append(iOffset).append(m_sImageURL_Trailing).toString();
                                        URL url = new URL(m_sImageURL);
                                        DecodeParam decodeParam = new DecodeParam(1, 0);
                                        m_img = m_PrintingInterface.decodeToImage(url, decodeParam);
                                    } else
                                    {
                                        DecodeParam decodeParam = new DecodeParam(iOffset, 0);
                                        m_img = m_PrintingInterface.decodeToImage(randomInputStreamSource, decodeParam);
                                    }
                                }
                                int m_iXDPI = 96;
                                int m_iYDPI = 96;
                                NG_BufferedImage objCurrent;
                                // Current-page printing takes the viewer's image and DPI from the
                                // interface; decoded pages carry their own XDPI and YDPI.
                                if(m_isCurrentPrinting)
                                {
                                    objCurrent = m_PrintingInterface.getNG_BufferedImage();
                                } else
                                {
                                    objCurrent = new NG_BufferedImage();
                                    objCurrent.FillInImage(m_img, false);
                                }
                                if(!m_isCurrentPrinting)
                                {
                                    m_iXDPI = objCurrent.XDPI;
                                    m_iYDPI = objCurrent.YDPI;
                                } else
                                {
                                    int dpiArr[] = new int[2];
                                    m_PrintingInterface.getXYDPI(dpiArr);
                                    m_iXDPI = dpiArr[0];
                                    m_iYDPI = dpiArr[1];
                                }
                                // Writes page n to the base name plus n plus ".nff", for example
                                // "temp3.nff" for page 3, then tells the helper "PAGE n COMPLETE"
                                // and waits for its answer before going on.
                                saveBufferedImageAsBMP(objCurrent, (new StringBuffer(String.valueOf(m_sFileName))).append(iOffset).append(".nff").toString());
                                outServer.print((new StringBuffer("PAGE ")).append(iOffset).append(" COMPLETE").toString());
                                outServer.flush();
                                if((iOffSet = inClient.read(buf, 0, 50)) == -1)
                                    throw new IOException();
                                sRange = new String(buf, 0, iOffSet);
                                if(m_img != null)
                                    m_img.flush();
                                System.runFinalization();
                                System.gc();
                                // A reply containing "ABORT" ends the job as failed, so no further
                                // page files are written.
                                if(sRange.indexOf("ABORT") != -1)
                                {
                                    m_PrintingInterface.printComplete(false);
                                    return;
                                }
                            }

                            m_PrintingInterface.printComplete(true);
                        } else
                        {
                            m_PrintingInterface.printComplete(false);
                        }
                        outServer.close();
                        inClient.close();
                    }
                    catch(Exception e)
                    {
                        m_PrintingInterface.printComplete(false);
                    }
                    finally
                    {
                        try
                        {
                            serverSocket.close();
                        }
                        catch(Exception exception1) { }
                    }
                } else
                {
                    m_PrintingInterface.printComplete(false);
                }
                // Clears the per-job state once the helper route is finished; returning here keeps
                // the dialog route from running as well.
                finalize();
                return;
            }
            // First pass on the dialog route: show the dialog and end this thread. The dialog
            // later calls printCall, which starts a new run with m_OKCalled set.
            if(!m_OKCalled)
            {
                printDialog.setVisible(true, m_iTotalPages, m_isAnnotationPresent);
                return;
            }
            try
            {
                // The AWT toolkit returns null when the user cancels the system print dialog; this
                // counts as a failure, and the OK flag is cleared so that the next run asks again.
                m_PrintSpool = Toolkit.getDefaultToolkit().getPrintJob(m_Frame, m_sPrintJobTitle, new Properties());
                if(m_PrintSpool == null)
                {
                    m_PrintingInterface.printComplete(false);
                    m_OKCalled = false;
                    return;
                }
                // Dialog choices: 1 and 2 print the page the viewer holds, passing true or false
                // as the first getImage argument; 3 prints all pages; 4 prints a range.
                switch(printDialog.getPage())
                {
                case 1: // '\001'
                    m_isCurrentPrinting = true;
                    m_img = m_PrintingInterface.getImage(true, true, m_PrintSpool.getPageDimension());
                    // The tracker blocks until the image has fully loaded, so drawImage does not
                    // draw a partial image.
                    m_Tracker.addImage(m_img, 1);
                    try
                    {
                        m_Tracker.waitForID(1);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    m_PrintGraphics = m_PrintSpool.getGraphics();
                    m_PrintGraphics.drawImage(m_img, 0, 0, null);
                    m_PrintGraphics.dispose();
                    m_PrintSpool.end();
                    m_iPagesToPrint = 1;
                    break;

                case 2: // '\002'
                    m_isCurrentPrinting = true;
                    m_img = m_PrintingInterface.getImage(false, true, m_PrintSpool.getPageDimension());
                    m_Tracker.addImage(m_img, 1);
                    try
                    {
                        m_Tracker.waitForID(1);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    m_PrintGraphics = m_PrintSpool.getGraphics();
                    m_PrintGraphics.drawImage(m_img, 0, 0, null);
                    m_PrintGraphics.dispose();
                    m_PrintSpool.end();
                    m_iPagesToPrint = 1;
                    break;

                case 3: // '\003'
                    m_iPagesToPrint = m_iTotalPages;
                    m_iStartPage = 1;
                    break;

                case 4: // '\004'
                    int iTempStartPage = printDialog.getStartPage();
                    m_iPagesToPrint = printDialog.getEndPage() - iTempStartPage + 1;
                    // A one-page range that equals the current start page is printed from the
                    // viewer's image instead of being decoded again.
                    if(iTempStartPage == m_iStartPage && m_iPagesToPrint == 1)
                    {
                        m_isCurrentPrinting = true;
                        m_img = m_PrintingInterface.getImage(false, true, m_PrintSpool.getPageDimension());
                        m_Tracker.addImage(m_img, 1);
                        try
                        {
                            m_Tracker.waitForID(1);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        m_PrintGraphics = m_PrintSpool.getGraphics();
                        m_PrintGraphics.drawImage(m_img, 0, 0, null);
                        m_PrintGraphics.dispose();
                        m_PrintSpool.end();
                    } else
                    {
                        m_iStartPage = iTempStartPage;
                    }
                    break;
                }
                if(!m_isCurrentPrinting)
                {
                    RandomInputStreamSource randomInputStreamSource = null;
                    // Same local-or-URL source selection as on the helper route, used here to
                    // decode pages with Tif6DecodeParam.
                    if(!m_isMultiPageServerSupport)
                    {
                        boolean isLocal = false;
                        if(m_sImageURL != null && m_sImageURL.length() > 4 && (m_sImageURL.charAt(1) == ':' && m_sImageURL.charAt(2) == '\\' || m_sImageURL.charAt(1) == ':' && m_sImageURL.charAt(2) == '/' || m_sImageURL.charAt(0) == '\\' || m_sImageURL.charAt(0) == '/'))
                            isLocal = true;
                        if(!isLocal)
                        {
                            URL url = new URL(m_sImageURL);
                            randomInputStreamSource = new RandomInputStreamSource(url.openStream(), 4096);
                        } else
                        {
                            randomInputStreamSource = new RandomInputStreamSource(m_sImageURL);
                        }
                        (new Thread(randomInputStreamSource, "ImageThread")).start();
                    }
                    for(int i = 1; i <= m_iPagesToPrint; i++)
                    {
                        int iOffset = i + m_iStartPage - 1;
                        if(m_isMultiPageServerSupport)
                        {
                            m_sImageURL = (new StringBuffer(String.valueOf(m_sImageURL_Leading))).append(iOffset).append(m_sImageURL_Trailing).toString();
                            URL url = new URL(m_sImageURL);
                            Tif6DecodeParam tif6DecParams = new Tif6DecodeParam(1, 0);
                            m_img = m_PrintingInterface.decodeToImage(url, tif6DecParams);
                        } else
                        {
                            Tif6DecodeParam tif6DecParams = new Tif6DecodeParam(iOffset, 0);
                            m_img = m_PrintingInterface.decodeToImage(randomInputStreamSource, tif6DecParams);
                        }
                        NG_BufferedImage objCurrent = new NG_BufferedImage();
                        objCurrent.FillInImage(m_img, false);
                        // Once the pixels have been copied into objCurrent, the decoded image is
                        // flushed to free memory before the scaled copy is built.
                        m_img.flush();
                        m_img = null;
                        Rectangle rDpi = new Rectangle(0, 0, 0, 0);
                        // Scales the pixel size to 72 per inch with rounding: a 2550-pixel-wide
                        // page at 300 DPI becomes 2550 * 72 / 300 + 0.5 = 612.5, truncated to 612.
                        rDpi.width = (int)(((float)objCurrent.ImageDimension.width * 72F) / objCurrent.XDPI + 0.5F);
                        rDpi.height = (int)(((float)objCurrent.ImageDimension.height * 72F) / objCurrent.YDPI + 0.5F);
                        // Produces an image covering the whole source rectangle, delivered at the
                        // 72-per-inch size in rDpi.
                        NG_ImageProducer imageProducer = new NG_ImageProducer(objCurrent, new Rectangle(objCurrent.ImageDimension), rDpi, 1);
                        m_img = Toolkit.getDefaultToolkit().createImage(imageProducer);
                        m_Tracker.addImage(m_img, 1);
                        try
                        {
                            m_Tracker.waitForID(1);
                            // On an AWT PrintJob, every getGraphics call starts a new page, and
                            // dispose sends that page; this is why each loop pass gets and
                            // disposes its own Graphics.
                            m_PrintGraphics = m_PrintSpool.getGraphics();
                            m_PrintGraphics.drawImage(m_img, 0, 0, null);
                            m_PrintGraphics.dispose();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            // Removes the page from the tracker and drops its references after
                            // each page, even after an error, so memory does not build up over a
                            // long range.
                            m_Tracker.removeImage(m_img);
                            m_img = null;
                            m_PrintGraphics = null;
                            System.runFinalization();
                            System.gc();
                        }
                    }

                    // Ends the job once, after all pages have been drawn.
                    m_PrintSpool.end();
                }
                m_PrintingInterface.printComplete(true);
            }
            catch(MalformedURLException e)
            {
                m_PrintingInterface.printComplete(false);
            }
            // Clears the flag so that the next run on this object shows the dialog again.
            m_OKCalled = false;
            finalize();
        }
        catch(Throwable e)
        {
            m_PrintingInterface.printComplete(false);
            m_OKCalled = false;
            finalize();
        }
    }

    /**
     * Callback for the dialog's answer. OK starts a new worker thread that passes the m_OKCalled
     * check in run; cancel reports failure at once.
     */
    public void printCall(boolean isOKClicked)
    {
        m_OKCalled = isOKClicked;
        if(m_OKCalled)
        {
            (new Thread(this)).start();
            return;
        } else
        {
            m_PrintingInterface.printComplete(false);
            return;
        }
    }

    /**
     * Splits m_sImageURL around the last "pageno", matched without regard to case. The leading
     * part ends one character after that word, and the trailing part starts at the next "&". For
     * "img?pageNo=5&fmt=t" this gives "img?pageNo=" and "&fmt=t"; the loop then builds
     * "img?pageNo=3&fmt=t" for page 3. The URL must contain the word.
     */
    private void setServerImageURL()
    {
        int iPageIndex = m_sImageURL.toLowerCase().lastIndexOf("pageno");
        m_sImageURL_Leading = m_sImageURL.substring(0, iPageIndex + 7);
        iPageIndex = m_sImageURL.indexOf("&", iPageIndex + 7);
        if(iPageIndex != -1)
            m_sImageURL_Trailing = m_sImageURL.substring(iPageIndex);
        else
            m_sImageURL_Trailing = "";
    }

    /**
     * Called directly at the end of each job, not only by the collector. It restores the page
     * count to 1, clears the multi-page and current-page flags, and releases the last image.
     */
    public void finalize()
    {
        m_iTotalPages = 1;
        m_isMultiPage = false;
        m_isCurrentPrinting = false;
        m_Tracker.removeImage(m_img);
        if(m_img != null)
            m_img.flush();
        m_img = null;
        m_PrintGraphics = null;
        System.runFinalization();
        System.gc();
    }

    /**
     * Installs the native helper and sets m_isPrintNative. It stays false for a null codebase, for
     * any OS whose name lacks "win", and after any error; in the last case m_sPrintAccelerator is
     * also set to null.
     */
    private void installPrintComponent(String sCodebase)
    {
        m_isPrintNative = false;
        if(sCodebase == null)
            return;
        if(System.getProperty("java.vendor").indexOf("Microsoft") != -1)
            try
            {
                PolicyEngine.assertPermission(PermissionID.SYSTEM);
            }
            catch(Throwable t) { }
        else
        if(System.getProperty("java.vendor").indexOf("Netscape") != -1)
            try
            {
                PrivilegeManager.enablePrivilege("UniversalFileAccess");
            }
            catch(Throwable t) { }
        m_sUserHome = System.getProperty("user.home");
        m_sOsName = System.getProperty("os.name").toLowerCase();
        m_sFileSeparator = System.getProperty("file.separator");
        if(m_sOsName.indexOf("win") != -1)
        {
            m_isPrintNative = true;
            // The helper always lives directly under the user home, with the same name as
            // WINACCELERATOR.
            m_sPrintAccelerator = (new StringBuffer(String.valueOf(m_sUserHome))).append(m_sFileSeparator).append("PrintWin.exe").toString();
        } else
        {
            m_isPrintNative = false;
            return;
        }
        try
        {
            InputStream in = null;
            ZipInputStream zin = null;
            URL url = new URL(sCodebase);
            URLConnection urlConn = url.openConnection();
            in = urlConn.getInputStream();
            zin = new ZipInputStream(in);
            // The helper is taken from the first entry of the zip file at sCodebase.
            zin.getNextEntry();
            FileOutputStream fout = null;
            byte buf[] = new byte[65536];
            boolean isNew = true;
            boolean isCheckNeeded = false;
            byte tempbuf[] = new byte[19];
            // With an installed copy, the first 19 bytes of both the installed file and the
            // downloaded entry are read, and bytes 17 and 18 are compared as a little-endian
            // 16-bit number. For example, 0x05 then 0x02 gives 0x0205 = 517. The file is replaced
            // only when the download's number is higher.
            if((new File(m_sPrintAccelerator)).exists())
            {
                // compare the version stored in bytes 17-18 of the installed and the downloaded executable
                FileInputStream fin = new FileInputStream(m_sPrintAccelerator);
                fin.read(tempbuf);
                int iLower = tempbuf[17] & 0xff;
                int iUpper = tempbuf[18] << 8 & 0xff00;
                int iPrevVersion = (iLower | iUpper) & 0xffff;
                zin.read(tempbuf);
                iLower = tempbuf[17] & 0xff;
                iUpper = tempbuf[18] << 8 & 0xff00;
                int iCurrVersion = (iLower | iUpper) & 0xffff;
                isCheckNeeded = true;
                if(iPrevVersion >= iCurrVersion)
                    isNew = false;
                fin.close();
                fin = null;
            }
            if(isNew)
            {
                int len = 0;
                fout = new FileOutputStream(m_sPrintAccelerator);
                // Those 19 bytes were already taken from the zip stream by the version check, so
                // they are written first to keep the copied file complete.
                if(isCheckNeeded)
                    fout.write(tempbuf, 0, 19);
                while((len = zin.read(buf)) != -1) 
                    fout.write(buf, 0, len);
                fout.flush();
                fout.close();
                fout = null;
            }
            in.close();
            in = null;
            zin.close();
            zin = null;
        }
        catch(Throwable t)
        {
            // Any failure turns the helper route off. run then finds the null path and uses the
            // dialog instead.
            m_isPrintNative = false;
            m_sPrintAccelerator = null;
        }
    }

    /**
     * Records whether annotations exist; run uses it to choose the helper's request token and
     * passes it to the dialog.
     */
    public void printingWithAnnotation(boolean bWithAnnotations)
    {
        m_isAnnotationPresent = bWithAnnotations;
    }

    /**
     * Writes one page as an uncompressed bitmap file for the helper: a 14-byte file header, the
     * 40-byte info header from getDIBInfo, a palette for indexed images, then the rows. Errors are
     * printed and not thrown, so the helper still receives "PAGE n COMPLETE".
     */
    private void saveBufferedImageAsBMP(NG_BufferedImage imgCurrent, String strFileName)
    {
        try
        {
            FileOutputStream fOut = new FileOutputStream(strFileName);
            DataOutputStream out = new DataOutputStream(fOut);
            // Offset of the pixel data: 14 header bytes + 40 info bytes + 4 bytes per palette
            // entry. With 256 colours this is 54 + 1024 = 1078.
            int iTreeOffSet = 54 + imgCurrent.NoOfColors * 4;
            out.writeByte(66);
            out.writeByte(77);
            out.writeByte(180);
            out.writeByte(167);
            out.writeByte(156);
            out.writeByte(153);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
            // The pixel-data offset is stored low byte first.
            out.writeByte((byte)(iTreeOffSet & 0xff));
            out.writeByte((byte)((iTreeOffSet & 0xff00) >>> 8));
            out.writeByte((byte)((iTreeOffSet & 0xff0000) >>> 16));
            out.writeByte((byte)((iTreeOffSet & 0xff000000) >>> 24));
            // Returns the padded row length in x and the unpadded length in y; buf is sized to the
            // padded length, so the padding bytes written out are always zero.
            Point pRowLength = getDIBInfo(imgCurrent, out);
            int iMaxRowLength = pRowLength.x;
            int iActualRowLength = pRowLength.y;
            byte buf[] = new byte[iMaxRowLength];
            if(imgCurrent.BitsPerPixel != 24)
            {
                // Each palette entry takes 4 bytes in blue, green, red order; the fourth byte
                // keeps the array's zero fill.
                byte abPalette[] = new byte[imgCurrent.NoOfColors * 4];
                for(int i = 0; i < imgCurrent.NoOfColors; i++)
                {
                    int iOffset = i << 2;
                    byte bTemp = 0;
                    bTemp = (byte)imgCurrent.Palette_Blue[i];
                    abPalette[iOffset++] = (byte)(bTemp & 0xff);
                    bTemp = (byte)imgCurrent.Palette_Green[i];
                    abPalette[iOffset++] = (byte)(bTemp & 0xff);
                    bTemp = (byte)imgCurrent.Palette_Red[i];
                    abPalette[iOffset++] = (byte)(bTemp & 0xff);
                }

                out.write(abPalette);
                abPalette = null;
                int iOffset1 = 0;
                for(int i = 0; i < imgCurrent.ImageDimension.height; i++)
                {
                    // Indexed data is read as tightly packed rows of iActualRowLength bytes, and
                    // each row is written out padded to iMaxRowLength.
                    System.arraycopy((byte[])imgCurrent.DataBuffer, iActualRowLength * i, buf, 0, iActualRowLength);
                    out.write(buf);
                    iOffset1++;
                }

            } else
            {
                for(int i = 0; i < imgCurrent.ImageDimension.height; i++)
                {
                    // 24-bit rows come from an int array. 15-bit and 16-bit packed pixels are
                    // expanded through the masks, and other pixels are split from ARGB; each row
                    // gives width * 3 bytes.
                    if(imgCurrent.is_Image15Bit)
                        copy555IntToBGRByteArray((int[])imgCurrent.DataBuffer, imgCurrent.ImageDimension.width * i, imgCurrent.ImageDimension.width, buf, imgCurrent.m_iRMask, imgCurrent.m_iGMask, imgCurrent.m_iBMask);
                    else
                    if(imgCurrent.is_Image16Bit)
                        copy565IntToBGRByteArray((int[])imgCurrent.DataBuffer, imgCurrent.ImageDimension.width * i, imgCurrent.ImageDimension.width, buf, imgCurrent.m_iRMask, imgCurrent.m_iGMask, imgCurrent.m_iBMask);
                    else
                        copyARGBIntArrayToBGRByteArray((int[])imgCurrent.DataBuffer, imgCurrent.ImageDimension.width * i, buf, 0, imgCurrent.ImageDimension.width);
                    out.write(buf);
                }

            }
            out.flush();
            out.close();
            out = null;
            buf = null;
            System.runFinalization();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println(e);
        }
    }

    /**
     * Splits width ARGB ints into 3 bytes each, in blue, green, red order. 0x00112233 becomes
     * 0x33, 0x22, 0x11. It throws when the source or target range would overrun.
     */
    private static void copyARGBIntArrayToBGRByteArray(int source_ARGBIntArray[], int source_offset, byte target_BGRByteArray[], int target_offset, int number_of_bytes)
        throws Exception
    {
        if(source_offset + number_of_bytes > source_ARGBIntArray.length)
            throw new ArrayIndexOutOfBoundsException(number_of_bytes);
        if(target_offset + number_of_bytes * 3 > target_BGRByteArray.length)
            throw new ArrayIndexOutOfBoundsException(number_of_bytes);
        byte b = 0;
        byte g = 0;
        byte r = 0;
        int offset = target_offset;
        for(int i = source_offset; i < number_of_bytes + source_offset; i++)
        {
            b = (byte)(source_ARGBIntArray[i] & 0xff);
            target_BGRByteArray[offset++] = b;
            g = (byte)((source_ARGBIntArray[i] & 0xff00) >> 8);
            target_BGRByteArray[offset++] = g;
            r = (byte)((source_ARGBIntArray[i] & 0xff0000) >> 16);
            target_BGRByteArray[offset++] = r;
        }

    }

    /**
     * Writes the 40-byte info header, low byte first, and returns the row lengths it works out.
     * The image size it records is height times the padded row length.
     */
    private Point getDIBInfo(NG_BufferedImage imgCurrent, DataOutputStream doutTree)
        throws Exception
    {
        // Converts dots per inch to pixels per metre with rounding: 96 * 39.37 + 0.5 = 3780.02,
        // truncated to 3780.
        int iHorizontalRes = (int)((float)imgCurrent.XDPI * 39.370000000000001D + 0.5D);
        int iVerticleRes = (int)((float)imgCurrent.YDPI * 39.370000000000001D + 0.5D);
        int NoOfColors = imgCurrent.NoOfColors;
        short shBitCount = (short)imgCurrent.BitsPerPixel;
        int iBytePerRow = 0;
        int iOffSet = 0;
        // Unpadded bytes per row for each supported depth; any other depth leaves it at 0.
        switch(shBitCount)
        {
        case 1: // '\001'
            iBytePerRow = imgCurrent.ImageDimension.width / 8;
            iOffSet = imgCurrent.ImageDimension.width % 8;
            break;

        case 4: // '\004'
            iBytePerRow = imgCurrent.ImageDimension.width / 2;
            iOffSet = imgCurrent.ImageDimension.width % 2;
            break;

        case 8: // '\b'
            iBytePerRow = imgCurrent.ImageDimension.width;
            iOffSet = 0;
            break;

        case 24: // '\030'
            iBytePerRow = imgCurrent.ImageDimension.width * 3;
            iOffSet = 0;
            break;
        }
        // A partly filled last byte still takes up a whole byte; for example, 100 pixels at 1 bit
        // is 12 bytes plus a remainder of 4, so 13 bytes.
        if(iOffSet != 0)
            iBytePerRow++;
        int iTemp = iBytePerRow;
        // Rows are padded up to a multiple of 4 bytes: 13 becomes 16, and 300 pixels at 24 bits
        // (900 bytes) stays at 900.
        iOffSet = iBytePerRow % 4;
        iBytePerRow = iOffSet == 0 ? iBytePerRow : iBytePerRow + (4 - iOffSet);
        int iImageSize = imgCurrent.ImageDimension.height * iBytePerRow;
        doutTree.writeByte(40);
        doutTree.writeByte(0);
        doutTree.writeByte(0);
        doutTree.writeByte(0);
        doutTree.writeByte((byte)(imgCurrent.ImageDimension.width & 0xff));
        doutTree.writeByte((byte)((imgCurrent.ImageDimension.width & 0xff00) >>> 8));
        doutTree.writeByte((byte)((imgCurrent.ImageDimension.width & 0xff0000) >>> 16));
        doutTree.writeByte((byte)((imgCurrent.ImageDimension.width & 0xff000000) >>> 24));
        // A negative height makes the file store its rows top first, which matches the order in
        // which saveBufferedImageAsBMP writes them.
        int iTemp1 = -imgCurrent.ImageDimension.height;
        doutTree.writeByte((byte)(iTemp1 & 0xff));
        doutTree.writeByte((byte)((iTemp1 & 0xff00) >>> 8));
        doutTree.writeByte((byte)((iTemp1 & 0xff0000) >>> 16));
        doutTree.writeByte((byte)((iTemp1 & 0xff000000) >>> 24));
        doutTree.writeByte(1);
        doutTree.writeByte(0);
        // The bit count is written as a 16-bit field, low byte first.
        doutTree.writeByte((byte)(shBitCount & 0xff));
        doutTree.writeByte((byte)((shBitCount & 0xff00) >>> 8));
        doutTree.writeByte(0);
        doutTree.writeByte(0);
        doutTree.writeByte(0);
        doutTree.writeByte(0);
        doutTree.writeByte((byte)(iImageSize & 0xff));
        doutTree.writeByte((byte)((iImageSize & 0xff00) >>> 8));
        doutTree.writeByte((byte)((iImageSize & 0xff0000) >>> 16));
        doutTree.writeByte((byte)((iImageSize & 0xff000000) >>> 24));
        doutTree.writeByte((byte)(iHorizontalRes & 0xff));
        doutTree.writeByte((byte)((iHorizontalRes & 0xff00) >>> 8));
        doutTree.writeByte((byte)((iHorizontalRes & 0xff0000) >>> 16));
        doutTree.writeByte((byte)((iHorizontalRes & 0xff000000) >>> 24));
        doutTree.writeByte((byte)(iVerticleRes & 0xff));
        doutTree.writeByte((byte)((iVerticleRes & 0xff00) >>> 8));
        doutTree.writeByte((byte)((iVerticleRes & 0xff0000) >>> 16));
        doutTree.writeByte((byte)((iVerticleRes & 0xff000000) >>> 24));
        // The palette size written here matches the palette that saveBufferedImageAsBMP writes for
        // indexed images.
        doutTree.writeByte((byte)(NoOfColors & 0xff));
        doutTree.writeByte((byte)((NoOfColors & 0xff00) >>> 8));
        doutTree.writeByte((byte)((NoOfColors & 0xff0000) >>> 16));
        doutTree.writeByte((byte)((NoOfColors & 0xff000000) >>> 24));
        doutTree.writeByte(0);
        doutTree.writeByte(0);
        doutTree.writeByte(0);
        doutTree.writeByte(0);
        // x is the padded length used for the row buffer, y the unpadded length used to step
        // through the packed source data.
        Point pWidth = new Point();
        pWidth.x = iBytePerRow;
        pWidth.y = iTemp;
        return pWidth;
    }

    /**
     * Expands width packed pixels from source_offset into BGR bytes starting at index 0 of the
     * target. The B_Mask value is shifted right by 10, the G_Mask value by 5 and the R_Mask value
     * not at all, and each is then scaled by Defaults.BIT_5_FACTOR.
     */
    private void copy555IntToBGRByteArray(int source_valuesIntArray[], int source_offset, int number_of_values, byte target_BGRByteArray[], int R_Mask, int G_Mask, int B_Mask)
    {
        byte b = 0;
        byte g = 0;
        byte r = 0;
        int offset = 0;
        for(int i = 0; i < number_of_values; i++)
        {
            b = (byte)(int)((float)((source_valuesIntArray[i + source_offset] & B_Mask) >> 10) * Defaults.BIT_5_FACTOR);
            target_BGRByteArray[offset++] = b;
            g = (byte)(int)((float)((source_valuesIntArray[i + source_offset] & G_Mask) >> 5) * Defaults.BIT_5_FACTOR);
            target_BGRByteArray[offset++] = g;
            r = (byte)(int)((float)(source_valuesIntArray[i + source_offset] & R_Mask) * Defaults.BIT_5_FACTOR);
            target_BGRByteArray[offset++] = r;
        }

    }

    /**
     * Like the 555 version, but the B_Mask value is unshifted and scaled by BIT_5_FACTOR, the
     * G_Mask value is shifted 5 and scaled by BIT_6_FACTOR, and the R_Mask value is shifted 11;
     * the output again goes in blue, green, red order from index 0.
     */
    private void copy565IntToBGRByteArray(int source_valuesIntArray[], int source_offset, int number_of_values, byte target_BGRByteArray[], int R_Mask, int G_Mask, int B_Mask)
    {
        byte b = 0;
        byte g = 0;
        byte r = 0;
        int offset = 0;
        for(int i = 0; i < number_of_values; i++)
        {
            b = (byte)(int)((float)(source_valuesIntArray[i + source_offset] & B_Mask) * Defaults.BIT_5_FACTOR);
            target_BGRByteArray[offset++] = b;
            g = (byte)(int)((float)((source_valuesIntArray[i + source_offset] & G_Mask) >> 5) * Defaults.BIT_6_FACTOR);
            target_BGRByteArray[offset++] = g;
            r = (byte)(int)((float)((source_valuesIntArray[i + source_offset] & R_Mask) >> 11) * Defaults.BIT_5_FACTOR);
            target_BGRByteArray[offset++] = r;
        }

    }
}
