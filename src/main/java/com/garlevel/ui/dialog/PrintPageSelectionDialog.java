package com.garlevel.ui.dialog;

import com.garlevel.beans.print.PrintDocument;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;

/**
 * Asks which pages to print: the current page with or without annotations, all pages or a range.
 * Closing it (OK, Close, Enter, Esc or the window) resumes the PrintDocument through printCall.
 */
public class PrintPageSelectionDialog extends NG_Dialog {

	private PrintDocument m_PrintDocument;
	private int m_iPrintOption;
	private int m_iTotalPages;
	private CheckboxGroup m_Group = new CheckboxGroup();
	private Checkbox m_CurrentWith = new Checkbox("Current page with annotations", m_Group, false);
	private Checkbox m_CurrentWithout = new Checkbox("Current page without annotations", m_Group, false);
	private Checkbox m_All = new Checkbox("All pages", m_Group, false);
	private Checkbox m_Range = new Checkbox("Pages from", m_Group, false);
	private TextField m_StartPage = new TextField("1");
	private TextField m_EndPage = new TextField("1");
	private Label m_To = new Label("to");

	/**
	 * @param iPrintOption PrintDocument.PRINT_ALL_OPTIONS, PRINT_WITH_ANNOTATIONS or
	 * PRINT_WITHOUT_ANNOTATIONS: the last two leave out the other current-page choice.
	 */
	public PrintPageSelectionDialog(Frame frame, PrintDocument printDocument, int iPrintOption) {
		super(frame, "Print", true);
		m_PrintDocument = printDocument;
		m_iPrintOption = iPrintOption;
		// The layout is absolute; the bounds below assume the fixed 300 x 190 size.
		setLayout(null);
		setSize(300, 190);
		setResizable(false);
		m_CurrentWith.setBounds(15, 10, 270, 22);
		m_CurrentWithout.setBounds(15, 35, 270, 22);
		m_All.setBounds(15, 60, 270, 22);
		m_Range.setBounds(15, 85, 95, 22);
		m_StartPage.setBounds(115, 85, 50, 24);
		m_To.setBounds(170, 85, 25, 22);
		m_EndPage.setBounds(200, 85, 50, 24);
		OK_Button.setLabel("OK");
		Close_Button.setLabel("Cancel");
		OK_Button.setBounds(60, 130, 80, 26);
		Close_Button.setBounds(160, 130, 80, 26);
		add(m_CurrentWith);
		add(m_CurrentWithout);
		add(m_All);
		add(m_Range);
		add(m_StartPage);
		add(m_To);
		add(m_EndPage);
		add(OK_Button);
		add(Close_Button);
	}

	/**
	 * Shows the choices for a document of iTotalPages pages; without annotations only the plain
	 * current page is offered.
	 */
	public void setVisible(boolean flag, int iTotalPages, boolean isAnnotationPresent) {
		m_iTotalPages = iTotalPages;
		// At least one current-page choice is always enabled. With annotations and
		// PRINT_WITH_ANNOTATIONS, only "with" is offered.
		m_CurrentWith.setEnabled(isAnnotationPresent && m_iPrintOption != PrintDocument.PRINT_WITHOUT_ANNOTATIONS);
		m_CurrentWithout.setEnabled(!isAnnotationPresent || m_iPrintOption != PrintDocument.PRINT_WITH_ANNOTATIONS);
		m_Group.setSelectedCheckbox(m_CurrentWith.isEnabled() ? m_CurrentWith : m_CurrentWithout);
		m_StartPage.setText("1");
		// Both page fields are reset on every show; the range starts out as the whole document.
		m_EndPage.setText(String.valueOf(iTotalPages));
		setVisible(flag);
	}

	public void setVisible(boolean flag) {
		// printCall runs only when a shown dialog is hidden. Showing it, or hiding it again, does
		// not resume printing.
		boolean wasVisible = isVisible();
		super.setVisible(flag);
		if (wasVisible && !flag)
			m_PrintDocument.printCall(OK_Called);
	}

	/**
	 * 1 current page with annotations, 2 current page without, 3 all pages, 4 the range.
	 */
	public int getPage() {
		Checkbox selected = m_Group.getSelectedCheckbox();
		if (selected == m_CurrentWith)
			return 1;
		if (selected == m_CurrentWithout)
			return 2;
		if (selected == m_All)
			return 3;
		// Any other state, including no selection, counts as the range.
		return 4;
	}

	public int getStartPage() {
		return getPageNumber(m_StartPage, 1);
	}

	public int getEndPage() {
		int end = getPageNumber(m_EndPage, m_iTotalPages);
		// An end before the start is raised to the start, so "5 to 3" prints page 5 only.
		return end < getStartPage() ? getStartPage() : end;
	}

	// A page number outside 1..total (or no number) counts as the given default
	private int getPageNumber(TextField field, int iDefault) {
		try {
			int page = Integer.parseInt(field.getText().trim());
			// With 10 pages, a start of "12" becomes 1 and an end of "12" becomes 10.
			if (page >= 1 && page <= m_iTotalPages)
				return page;
		} catch (NumberFormatException e) {
		}
		return iDefault;
	}
}
