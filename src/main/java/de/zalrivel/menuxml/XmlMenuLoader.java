package de.zalrivel.menuxml;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlMenuLoader {

	private XmlMenuLoader() {
	}

	public static Document loadMenuDocument(final String spec) {
		Document doc = null;

		if (spec != null && spec.contains("http://")) {
			try {
				String docStr = "";

				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				request.setURI(new URI(spec));

				UsernamePasswordCredentials creds = new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD");
				BasicScheme scheme = new BasicScheme();
				// BasicScheme builds the Authorization header from the credentials, and it is
				// added up front instead of waiting for a challenge.
				Header authorizationHeader = scheme.authenticate(creds, request);
				request.addHeader(authorizationHeader);
				Log.d("spec is", spec);
				HttpResponse response = httpclient.execute(request);

				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line;
				while ((line = in.readLine()) != null) {

					// readLine drops line breaks and the lines are joined without a separator, so
					// text split across lines gets no whitespace between the parts.
					docStr = docStr + line;
				}

				in.close();

				// escape every & that does not already start an XML entity or character reference
				final String pattern = "&(?!(?:amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)";
				final String replace = "&amp;";
				// For example "a&b&amp;c" becomes "a&amp;b&amp;c": a bare ampersand would make the
				// parser fail, while existing entities stay as they are.
				docStr = docStr.replaceAll(pattern, replace);

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource(new StringReader(docStr));
				doc = db.parse(is);

			} catch (Exception e) {
				// Network, read and parse errors all end here and leave doc null.
				e.printStackTrace();
			}
		} else {
			Log.d("return loadMenuDocument", spec);
		}
		return doc;
	}
}
