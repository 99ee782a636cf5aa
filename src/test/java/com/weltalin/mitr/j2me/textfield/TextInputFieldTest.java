package com.weltalin.mitr.j2me.textfield;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import com.weltalin.mitr.j2me.midlet.Phone;
import com.weltalin.mitr.j2me.ui.KeyMap;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.PageTest;
import com.weltalin.mitr.j2me.ui.PendingEvent;

/** A text field on a page: FIRE opens the phone's text box, OK hands the typed text back. */
public class TextInputFieldTest {
	@BeforeClass
	public static void start() throws Exception {
		PageTest.startProgram();
	}

	@Test
	public void textTypedInTheTextBoxComesBackToTheField() throws Exception {
		KeyMap.enabled = false; // no key map loaded: fields edit through the text box
		Page p = new Page();
		p.setSize(240, 320);
		// -100 as in PageTest: the field takes the whole row.
		TextInputField name = new TextInputField("", -100, 24, 1, null, null, "name", false, 2, false, 12);
		// Flag 4 makes committed text queue an event of type 4, checked below.
		name.setEventFlags(4);
		p.add(name);
		// The first paint lays the page out and gives the only field the focus.
		PageTest.paint(p);
		assertSame(name, p.getFocus());
		// 205 is the FIRE that opens the text box; 1 means the page took the key.
		assertEquals(1, p.keyPressed(205, true));
		TextBox box = (TextBox) Phone.get(name, "textBox");
		assertNotNull(box);
		box.setString("Robin");
		// Called directly, as the phone calls it when OK is chosen on the box.
		name.commandAction((Command) Phone.get(name, "okCommand"), box);
		assertEquals("Robin", name.getText());
		PendingEvent[] e = p.pollCommands();
		assertEquals("name", e[0].name);
		assertEquals(4, e[0].type);
		// KeyMap.enabled is static and shared by every test in the JVM, so it is put back.
		KeyMap.enabled = true;
	}
}
