package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.midlet.Phone;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.textfield.ImageSlot;

import stub.StubServer;

/**
 * Requests of a mobilet through the real Engine, ConnectionLimits and HttpPostTask in the running
 * MIDlet: an image fetched from the server stand-in (stubs/, started here on a free port), a score
 * sent through a proxy host over a raw socket, and the failures of a silent and an unreachable server. The silent server's timed-out request must not
 * hold the connection slot for the request after it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkRoundTripTest {
	static com.sun.net.httpserver.HttpServer stub;
	static MidletController controller;

	public static class NetMobilet extends AppScreen {
		public void initialize(Node data, AppScreen screen) {
		}
	}

	static class Hook extends BaseHandler {
		volatile Request reply;

		public int onMessage(Request request) {
			reply = request;
			return 0;
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// A freshly found free port, so the stub does not clash with other servers on the machine.
		int port = Phone.freePort();
		stub = StubServer.start(port, null);
		controller = Phone.manager(Phone.start("StartApp: puzzle\ncw: 176\nch: 220\nServerUrl: http://127.0.0.1:" + port + "\n"));
	}

	@AfterClass
	public static void stop() {
		if (stub != null) stub.stop(0);
	}

	/** Registers a mobilet with the hook as its target, sends a named request, pumps until the reply */
	static Hook send(String name, Node body) throws Exception {
		NetMobilet m = new NetMobilet();
		m.pageName = "nettest";
		m.context = controller;
		// The reply is routed to the mobilet by its page name, and pageMessage looks it up under
		// the same name.
		controller.pageManager.mobiletsByName.put("nettest", m);
		Hook hook = new Hook();
		m.setTarget(hook);
		hook.dispatch(m, "nettest", name, body, false, null);
		// Waits at most 100 x 100 ms, about 10 s; refresh delivers replies on this thread.
		for (int i = 0; i < 100 && hook.reply == null; i++) {
			Thread.sleep(100);
			controller.refresh();
		}
		assertNotNull("reply reached the hook", hook.reply);
		return hook;
	}

	/** The message the mobilet shows on its page at the next paint */
	static Object pageMessage() throws Exception {
		return Phone.get(controller.pageManager.mobiletsByName.get("nettest"), "pendingMessage");
	}

	@Test
	public void unreachableServerGivesTheErrorStatusAndMessage() throws Exception {
		String url = controller.transport.urlResolver.httpUrl;
		// A second free port with nothing listening, so the connection is refused.
		controller.transport.urlResolver.httpUrl = "http://127.0.0.1:" + Phone.freePort() + "/mItr";
		try {
			Hook hook = send("Bestscore", new ItemList());
			assertEquals(-6, hook.reply.getCode());
			assertNull(hook.reply.getPayload());
			assertEquals("Service Error: Try again.", pageMessage());
		} finally {
			// Restored in finally because the tests after this one expect the stub's URL.
			controller.transport.urlResolver.httpUrl = url;
		}
	}

	@Test
	public void silentServerTimesOutWithNoResponseStatus() throws Exception {
		// Port 0 picks a free port; the socket lets connections queue but never answers, so only
		// the timeout ends the request.
		ServerSocket silent = new ServerSocket(0);
		String url = controller.transport.urlResolver.httpUrl;
		controller.transport.urlResolver.httpUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/mItr";
		// 1.5 s keeps the failure well inside the 10 s pump in send; finally puts back 60 s.
		ConnectionLimits.setTimeout(1500);
		try {
			Hook hook = send("Bestscore", new ItemList());
			// the watchdog fails it with -5, which the mobilet turns into -1 and this message
			assertEquals(-1, hook.reply.getCode());
			assertEquals("No response from server: Try again.", pageMessage());
		} finally {
			ConnectionLimits.setTimeout(60000);
			controller.transport.urlResolver.httpUrl = url;
			silent.close();
		}
	}

	/** A proxy host (the JAD's proxy and ct, as Engine sets it) takes the batch over a raw socket. */
	@Test
	public void chunkedReplyOverTheSocketPathIsDecoded() throws Exception {
		controller.transport.connector.setServer(stub.getAddress().getPort(), "127.0.0.1");
		try {
			ItemList score = new ItemList();
			score.add(new StringValue("E7"));
			score.add(new StringValue("Ann"));
			score.add(new IntValue(12));
			Hook hook = send("Bestscore", score);
			assertEquals(0, hook.reply.getCode());
			ItemList table = (ItemList) hook.reply.getPayload();
			// No earlier test stores a score for E7, so Ann is the first row of the names (1) and
			// moves (2) columns.
			assertEquals("Ann", ((ItemList) table.get(1)).get(0).toString());
			assertEquals(12, ((IntValue) ((ItemList) table.get(2)).get(0)).value());
		} finally {
			// Undone in finally so a failed assertion does not leave the proxy route for the next
			// test.
			controller.transport.connector.setServer(0, null);
		}
	}

	@Test
	public void imageMissingFromTheJarIsFetchedFromTheServer() throws Exception {
		ImageSlot slot = new ImageSlot("netimg", "fetched.png");
		controller.routeEvent(slot, "netimg", "fetched.png", false, 0);
		// Same 10 s limit as send, with refresh handling the reply.
		for (int i = 0; i < 100 && !slot.hasImage(); i++) {
			Thread.sleep(100);
			controller.refresh();
		}
		assertTrue("image set from the server's reply", slot.hasImage());
		assertNotNull("and stored", controller.storage.readBytes("netimg", "fetched.png", true));
	}
}
