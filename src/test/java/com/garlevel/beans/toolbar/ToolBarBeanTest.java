package com.garlevel.beans.toolbar;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.event.AnnotationEvent;
import com.garlevel.event.ViewerEvent;

import java.awt.event.ActionEvent;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class ToolBarBeanTest {
	@Test
	void buttonsFromResourcesFireTheirEvents() {
		// Buttons and their icons come from ToolBar.properties; an icon that is missing or
		// unreadable leaves buttonCanvas null.
		ToolBarBean bar = new ToolBarBean(null, "ToolBar.properties", new Vector(), null);
		Vector<AnnotationEvent> annotations = new Vector<>();
		Vector<ViewerEvent> views = new Vector<>();
		bar.addAnnotationListener(annotations::add);
		bar.addViewerListener(views::add);
		int buttons = 0;
		for (Object item : bar.m_ToolBarVector)
			if (item instanceof ToolBarBean.ToolBarButton) {
				ToolBarBean.ToolBarButton button = (ToolBarBean.ToolBarButton)item;
				assertNotNull(button.buttonCanvas, button.getName()); // icon found and read
				bar.actionPerformed(new ActionEvent(button, 0, ""));
				buttons++;
			}
		// Each button fires exactly one event of one kind: 24 annotation events plus 19 viewer
		// events make 43.
		assertEquals(43, buttons);
		assertEquals(24, annotations.size());
		assertEquals(19, views.size());
		assertTrue(annotations.stream().anyMatch(e -> e.annotation == AnnotationEvent.HOLLOW_RECTANGLE && e.action == AnnotationEvent.ACTION_DRAW));
		// A value read from the resources for the "Fit Page" entry.
		assertEquals("256", bar.matchingHash.get("Fit Page"));
	}
}
