package torrelor;

import static org.junit.Assert.*;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import org.junit.Test;
import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.*;
import com.weltalin.mitr.j2me.ui.Page;

public class PuzzleProbeTest {
	static Object get(Object o, String f) throws Exception { Field x = o.getClass().getDeclaredField(f); x.setAccessible(true); return x.get(o); }
	static String order(PuzzleGame g) throws Exception { ItemList l = (ItemList) get(g, "tileOrder"); StringBuffer b = new StringBuffer(); for (int i = 0; i < l.size(); i++) b.append(((IntValue) l.get(i)).value()).append(' '); return b.toString() + " empty=" + get(g,"emptyRow") + "," + get(g,"emptyCol") + " moves=" + get(g,"moveCount"); }
	@Test
	public void probe() throws Exception {
		File jad = File.createTempFile("puzzle", ".jad");
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: Mitr, , com.weltalin.mitr.j2me.midlet.MitrMidlet\nMIDlet-Name: Mitr\nMIDlet-Vendor: W\n"
				+ "MIDlet-Version: 1.0.0\nStartApp: puzzle\nServerUrl: http://127.0.0.1:18080\nJadID: 101\n");
		w.close();
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--rms", "memory",
				"--propertiesjad", jad.getPath(), "com.weltalin.mitr.j2me.midlet.MitrMidlet"});
		Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
		Field f = midlet.getClass().getDeclaredField("manager"); f.setAccessible(true);
		AppScreen host = null;
		for (int i = 0; i < 100 && host == null; i++) { MidletController m = (MidletController) f.get(midlet); if (m != null) host = m.getCurrentPage(); Thread.sleep(100); }
		PuzzleGame g = (PuzzleGame) host.target;
		System.out.println("screen " + Page.getWidth() + "x" + Page.getHeight() + " canvas=" + javax.microedition.lcdui.Display.getDisplay((javax.microedition.midlet.MIDlet)midlet).getCurrent());
		System.out.println("start " + order(g) + " size=" + get(g,"boardSize") + " level=" + get(g,"levelIndex") + " limit=" + get(g,"timeLimit"));
		g.onError(UiStrings.shuffleLabel);
		System.out.println("shuffled " + order(g) + " menu=" + host.page.menu);
		for (int k = 201; k <= 204; k++) { g.onKey(k); System.out.println("key " + k + ": " + order(g)); }
		System.out.println("stored index " + host.loadString("4x4_2"));
		g.onError(UiStrings.solveLabel);
		System.out.println("solved " + order(g));
		Thread.sleep(2500);
		System.out.println("labels time=" + ((com.weltalin.mitr.j2me.textfield.TextComponent)get(g,"timeLabel")).getText() + " moves=" + ((com.weltalin.mitr.j2me.textfield.TextComponent)get(g,"movesLabel")).getText());

		// win: shuffle then replay the map backwards is hard; set order to one move from solved
		g.onError(UiStrings.shuffleLabel);
		ItemList o = (ItemList) get(g, "tileOrder");
		o.clear(); for (int i = 0; i < 16; i++) o.add(new IntValue(i));
		o.set(new IntValue(15), 14); o.set(new IntValue(14), 15);
		Field er = g.getClass().getDeclaredField("emptyRow"); er.setAccessible(true); er.setInt(g, 3);
		Field ec = g.getClass().getDeclaredField("emptyCol"); ec.setAccessible(true); ec.setInt(g, 2);
		g.onKey(201);
		System.out.println("after win: target=" + host.target + " moves4=" + host.loadString("MOVES4") + " time4=" + host.loadString("TIME4"));
		MapNode mv = (MapNode) host.loadString("MOVES4"); System.out.println(" best=" + mv.get("2") + " time=" + ((MapNode)host.loadString("TIME4")).get("2"));
		((ResultPopup) host.target).onError("Dismiss");
		System.out.println("dismiss -> " + host.target);
		// settings
		g.onError(UiStrings.settingsLabel);
		SettingsScreen st = (SettingsScreen) host.target;
		System.out.println("find=" + host.page.find(UiStrings.difficultyLabel) + " focus0=" + host.page.getFocus());
		host.page.layout();
		System.out.println("settings focus=" + host.page.getFocus() + " name=" + (host.page.getFocus()==null?null:host.page.getFocus().getName()));
		st.onError(UiStrings.saveLabel);
		System.out.println("nochange -> " + host.target);
		Thread.sleep(100);
		((ResultPopup) host.target).onCommand("POPUP");
		System.out.println("popup back -> " + host.target);
		st.onKey(202);
		st.onError(UiStrings.saveLabel);
		System.out.println("level changed -> " + host.target + " level=" + get(g, "levelIndex") + " settings=" + ((MapNode)host.loadString("settings")).get("diff"));
		// scores
		g.onError(UiStrings.scoresLabel);
		MenuScreen sc = (MenuScreen) host.target;
		System.out.println("scores " + host.page.find("Medium") + " " + host.page.find("Hard"));
		sc.onError("Reset");
		System.out.println("reset moves4=" + host.loadString("MOVES4"));
		sc.onError(UiStrings.backLabel);
		g.onError(UiStrings.helpLabel); System.out.println("help -> " + host.target);
		((MainMenuScreen) host.target).onError(UiStrings.backLabel);
		g.onError(UiStrings.aboutLabel); System.out.println("about -> " + host.target);
		((SimpleMenuScreen) host.target).onError(UiStrings.backLabel);
		System.out.println("back -> " + host.target);
		GameConfig.cellHeight = 200; g.reset(); System.out.println("guard -> " + host.target); GameConfig.cellHeight = 220;
		host.target = g;
		com.weltalin.mitr.j2me.core.Request r = new com.weltalin.mitr.j2me.core.Request(12, "puzzle");
		r.tag = "ListImages"; ItemList imgs = new ItemList(); imgs.add(new StringValue("Flowers.png")); r.payload = imgs;
		host.onLibraryEvent(r);
		System.out.println("ListImages.txt=" + host.loadString("ListImages.txt"));
		g.onError(UiStrings.exitLabel);
		Thread.sleep(500);
		System.out.println("after exit midlet=" + org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
