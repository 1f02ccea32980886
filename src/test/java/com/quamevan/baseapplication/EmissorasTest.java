/*
 * Robolectric tests of the EMISSORAS tab and its data sources: the station list with its play
 * buttons, the map of pins behind the first top button, the fallback to the bundled stations when
 * the regions request fails, RegionsRequest against a throwaway HttpServer, and EmissorasXmlParser
 * on hand-written documents. rows turns the laid-out rows into one string with a star on the red
 * play icon, so one comparison checks order and the marked station together. parse hands the
 * parser a string through a proxied XmlResourceParser and a Context whose Resources return it for
 * any id.
 */
package com.quamevan.baseapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quamevan.baseapplication.host.Host;
import com.quamevan.baseapplication.json.RegionsRequest;
import com.quamevan.baseapplication.model.Emissora;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.widget.PlayerApp;
import com.quamevan.baseapplication.xml.EmissorasXmlParser;
import com.quamevan.cbn.CBN;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The stations (regions JSON, else the bundled xml/emissoras), playing one, the map of pins.
 */
@RunWith(RobolectricTestRunner.class)
public class EmissorasTest {

	@Test
	public void listsStationsPlaysOneAndShowsTheirPinsOnTheMap() {
		CBN activity = Host.startApp().get();
		Host.showTab(activity, "EMISSORAS");
		ListView list = (ListView) activity.findViewById(R.id.listEmissoras);
		// Before any tap the star is on Florianópolis; after the first row is played it moves to
		// Porto Alegre and ConfigManager returns that station.
		assertEquals("Porto Alegre / 93,7 FM\nFlorianópolis / 100,9 FM *\nJoinville / 101,5 FM\nChapecó / 104,3 FM\n", rows(list));

		list.getChildAt(0).findViewById(R.id.emissorasRow_play).performClick();
		Host.settle(1000);
		assertTrue(PlayerApp.getInstance().isPlayingLive());
		Emissora stored = new ConfigManager(activity).getEmissora();
		assertEquals("Porto Alegre", stored.getName());
		assertEquals("http://localhost:8080/stream/porto-alegre.m3u8", stored.getUrlStreamingHls());
		String rowsPlaying = "Porto Alegre / 93,7 FM *\nFlorianópolis / 100,9 FM\nJoinville / 101,5 FM\nChapecó / 104,3 FM\n";
		assertEquals(rowsPlaying, rows(list));

		LinearLayout topButtons = (LinearLayout) activity.findViewById(R.id.topButtonLayout);
		// The first top button opens the map here and, pressed again below, brings the list back.
		topButtons.getChildAt(0).performClick();
		Host.settle(1000);
		// The hosted activity's window is a root namespace, so the map is looked up inside it.
		ViewGroup content = (ViewGroup) MapViewFragment.getInstance().getView().findViewById(android.R.id.tabcontent);
		// The cast checks that the map view belongs to the hosted EmissorasMapActivity, whose
		// fragment manager holds the SupportMapFragment.
		FragmentActivity mapActivity = (EmissorasMapActivity) content.getChildAt(0).findViewById(R.id.emissoras_map).getContext();
		final List<String> pins = new ArrayList<String>();
		((SupportMapFragment) mapActivity.getSupportFragmentManager().findFragmentById(R.id.emissoras_map))
				.getMapAsync(new OnMapReadyCallback() {

					@Override
					public void onMapReady(GoogleMap map) {
						// The assertion right after the call relies on this callback having
						// already run inside getMapAsync.
						for (MarkerOptions marker : map.getMarkers()) {
							pins.add(marker.getTitle() + " " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
						}
					}
				});
		// Chapecó has no coordinates in the JSON.
		assertEquals("[Porto Alegre -30.0331,-51.23, Florianópolis -27.5954,-48.548, Joinville -26.3045,-48.8487]",
				pins.toString());

		topButtons.getChildAt(0).performClick();
		Host.settle(1000);
		// The list is looked up again after returning, and the star still marks the station played
		// earlier.
		assertEquals(rowsPlaying, rows((ListView) activity.findViewById(R.id.listEmissoras)));
	}

	@Test
	public void failingRegionsRequestFallsBackToTheBundledStations() {
		CBN activity = Host.startApp().get();
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(ConfigManager.URL_REGIONS_KEY, "http://localhost:8080/regions/nenhuma.json").commit();
		Host.showTab(activity, "EMISSORAS");
		assertEquals("Porto Alegre / 93,7 FM\nFlorianópolis / 100,9 FM *\nJoinville / 101,5 FM\n",
				rows((ListView) activity.findViewById(R.id.listEmissoras)));
	}

	@Test
	public void regionsRequestSendsTheKeyAndGivesNullWhenTheServerFails() throws Exception {
		final String[] key = new String[1];
		// Port 0 lets the system pick a free loopback port, read back below to build the base
		// address.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Saved for the assertion made after getRegions returns.
				key[0] = exchange.getRequestHeaders().getFirst("JAWS-KEY");
				byte[] body = ("[{\"id\":7,\"name\":\"Lages\",\"frequency\":\"99,1 FM\","
						+ "\"urlStreamingHls\":\"http://localhost:8080/stream/lages.m3u8\",\"latitude\":-27.8}]").getBytes("UTF-8");
				// Only that path answers 200; any other gets 500 with the same body, so the null
				// result below comes from the status alone.
				exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/regions.json") ? 200 : 500, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				exchange.close();
			}
		});
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort();
		try {
			List<Emissora> regions = new RegionsRequest().getRegions(base + "/regions.json", "chave-local");
			assertEquals("chave-local", key[0]);
			// Longitude prints null because the JSON gives only latitude.
			assertEquals("[7 Lages 99,1 FM http://localhost:8080/stream/lages.m3u8 -27.8 null]", describe(regions));
			assertNull(new RegionsRequest().getRegions(base + "/falha.json", "chave-local"));
		} finally {
			// stop(0) ends at once, and the finally block runs even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void stationsXmlStartsAStationAtIdAndAddsItAtStreaming() throws Exception {
		List<Emissora> bundled = EmissorasXmlParser.parse(RuntimeEnvironment.getApplication(), R.xml.emissoras);
		assertEquals(3, bundled.size());
		// subList(2, 3) picks the third bundled station alone.
		assertEquals("[3 Joinville 101,5 FM http://localhost:8080/stream/joinville.m3u8 -26.3045 -48.8487]",
				describe(bundled.subList(2, 3)));
		// A station that never reaches STREAMING is left out; one without coordinates keeps null ones.
		assertEquals("[5 Lages 99,1 FM s null null]", describe(parse("<e><id>5</id><subtitle>Lages</subtitle>"
				+ "<title>99,1 FM</title><streaming>s</streaming><id>6</id><subtitle>Sem sinal</subtitle></e>")));
		// A field before any ID spoils the whole document.
		assertNull(parse("<e><subtitle>Lages</subtitle><id>5</id><streaming>s</streaming></e>"));
	}

	/** EmissorasXmlParser reads a resource; this hands it the given document as that resource. */
	private static ArrayList<Emissora> parse(String xml) throws Exception {
		final XmlPullParser document = Xml.newPullParser();
		document.setInput(new StringReader(xml));
		final XmlResourceParser parser = (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
				new Class<?>[] {XmlResourceParser.class}, new InvocationHandler() {

					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Each call is forwarded to the XmlPullParser method with the same name
						// and parameter types, so only methods XmlPullParser declares can be
						// called on the proxy.
						return XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(document, args);
					}
				});
		Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {

			@Override
			public Resources getResources() {
				Resources resources = super.getResources();
				// A Resources sharing the real assets, metrics and configuration, with only getXml
				// replaced so any id yields the test document.
				return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {

					@Override
					public XmlResourceParser getXml(int id) {
						return parser;
					}
				};
			}
		};
		// The id is ignored by the getXml override, so any id would read the given string.
		return EmissorasXmlParser.parse(context, R.xml.emissoras);
	}

	private static String describe(List<Emissora> emissoras) {
		List<String> s = new ArrayList<String>();
		for (Emissora e : emissoras) {
			// Fields in order id, name, frequency, stream, latitude, longitude; a missing value
			// prints as null.
			s.add(e.getId() + " " + e.getName() + " " + e.getFrequency() + " " + e.getUrlStreamingHls() + " " + e.getLatitude()
					+ " " + e.getLongitude());
		}
		return s.toString();
	}

	/** City / frequency of each row shown, with * on the marked (red play) station. */
	private static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		// Only laid-out children are read, not every adapter item.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			ImageView play = (ImageView) row.findViewById(R.id.emissorasRow_play);
			s.append(((TextView) row.findViewById(R.id.txt_emissora_cidade)).getText()).append(" / ")
					.append(((TextView) row.findViewById(R.id.txt_emissora_title)).getText())
					.append(shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.play_red ? " *" : "")
					.append('\n');
		}
		return s.toString();
	}
}
