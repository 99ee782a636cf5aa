/*
 * Reads a text resource and turns it into nested ItemLists. splitLines takes bytes from the
 * subclass's openStream, decodes them using an optional "Encoding:" header line, and splits them
 * into trimmed lines each ending in "\n". parse reads optional header lines that rename the six
 * tags, then walks the remaining lines. parseVector recurses into nested vectors and turns element
 * and integer blocks into StringValue and IntValue entries. The two share the static index as a
 * read cursor and depth as a nesting count, both reset at the start of every parse.
 */
package com.weltalin.mitr.resource;

import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public abstract class AbstractDataParser {
	private static String vectorTag = "<Vector>";

	private static String vectorEndTag = "</Vector>";

	private static String integerTag = "<Integer>";

	private static String integerEndTag = "</Integer>";

	private static String elementTag = "<Element>";

	private static String elementEndTag = "</Element>";
	
	/**
	 * Position of the next line to read in the vector passed to parse.
	 */
	private static int index = 0;

	private static int depth = 0;

	/**
	 * Parses the given lines into nested array values.
	 * 
	 * @param stringBuff
	 *            Lines to parse.
	 * @return The first top-level array.
	 */
	public static ItemList parse(Vector stringBuff) {
		
		
		String token;
		token =  (String) stringBuff.elementAt(0);
		// Resetting the tags to their defaults keeps names redefined by an earlier input from
		// carrying into this one.
		index = 1;
		depth = 0;
		vectorTag = "<Vector>";
		vectorEndTag = "</Vector>";
		integerTag = "<Integer>";
		integerEndTag = "</Integer>";
		elementTag = "<Element>";
		elementEndTag = "</Element>";
		// Leading header lines may redefine the tag names
		while (true) {
			if (token.indexOf("VectorStart:") != -1) {
				// Example: the header "VectorStart: <List>" sets vectorTag to "<List>".
				vectorTag = token.substring(
						token.indexOf("VectorStart:") + "VectorStart:".length())
						.trim();
				token = (String) stringBuff.elementAt(index++);
			}else if (token.indexOf("VectorEnd:") != -1) {
				vectorEndTag = token.substring(
						token.indexOf("VectorEnd:") + "VectorEnd:".length())
						.trim();
				token = (String) stringBuff.elementAt(index++);
			}else if (token.indexOf("ElementStart:") != -1) {
				elementTag = token.substring(
						token.indexOf("ElementStart:") + "ElementStart:".length())
						.trim();
				token = (String) stringBuff.elementAt(index++);
			}else if (token.indexOf("ElementEnd:") != -1) {
				elementEndTag = token.substring(
						token.indexOf("ElementEnd:") + "ElementEnd:".length())
						.trim();
				token = (String) stringBuff.elementAt(index++);
			}else if (token.indexOf("IntegerStart:") != -1) {
				integerTag = token.substring(
						token.indexOf("IntegerStart:") + "IntegerStart:".length())
						.trim();
				token = (String) stringBuff.elementAt(index++);
			}else if (token.indexOf("IntegerEnd:") != -1) {
				integerEndTag = token.substring(
						token.indexOf("IntegerEnd:") + "IntegerEnd:".length())
						.trim();
				token = (String) stringBuff.elementAt(index++);
			}else
				break;
		}
		// Steps back so index points at the first non-header line, which the loop below reads
		// next; with no header lines it returns to 0.
		index--;
		ItemList vector = null;
		ItemList root = new ItemList();
		while (index < stringBuff.size()) {
			String line = (String) stringBuff.elementAt(index++);
			// Lines outside a vector are skipped. Each top-level vector is added to root, but only
			// the first is returned.
			if (line.indexOf(vectorTag) != -1) {
				vector = parseVector(stringBuff);
				root.add(vector);
			}
		}
		// A nonzero depth means some vector never reached its end tag.
		if (depth != 0) {
			throw throwUnchecked(new Exception("BadFormat Exception"));
		}
		vector = (ItemList) root.get(0);

		return vector;

	}

	private static ItemList parseVector(Vector stringBuff) {
		depth++;
		Object token = null;
		ItemList array = new ItemList();
		String line = null;
		String uLine = null;
		StringBuffer unicode = null;

		token = stringBuff.elementAt(index++);
		line = (String) token;
		while (line.indexOf(vectorEndTag) == -1) {
			// The start-tag line's own content is ignored; the value is the lines up to the next
			// end tag, joined. Example: "<Element>", "a", "b", "</Element>" gives StringValue
			// "a\nb".
			if (line.indexOf(elementTag) != -1 || line.indexOf(integerTag) != -1) {
				unicode = new StringBuffer();
				uLine = (String) stringBuff.elementAt(index++);
				
				while(uLine.indexOf(elementEndTag) == -1 && uLine.indexOf(integerEndTag) == -1){
					unicode.append(uLine);
					uLine = (String) stringBuff.elementAt(index++);
				}
				// The end tag found decides the type, not the start tag. "<Integer>", "42",
				// "</Integer>" yields IntValue 42, and a non-numeric body makes parseInt throw
				// NumberFormatException.
				if(uLine.indexOf(elementEndTag) != -1)
					array.add(new StringValue(unicode.toString().trim()));
				else
					array.add(new IntValue(Integer.parseInt(unicode.toString().trim())));
					
				token = stringBuff.elementAt(index++);
				line = (String) token;
			} else if (line.indexOf(vectorTag) != -1) {
				array.add(parseVector(stringBuff));
				token = stringBuff.elementAt(index++);
				line = (String) token;
			} else{
				// Unrecognised lines inside a vector are skipped.
				token = stringBuff.elementAt(index++);
				line = (String) token;
			}
		}
		depth--;

		return array;
	}
	
	public final Vector splitLines(String url) throws IOException {
		Vector lines = null;
		byte[] data;
		
			// Returns null when readBytes yields no data.
			if((data = readBytes(url)) != null){
				int headerEnd = 0;
				for (int i=0;i<data.length;i++) {
					// The header is the bytes before the first line break. For "\n" at i, the text
					// starts at i+1. For "\r", headerEnd is i+1, so with "\r\n" the header keeps
					// the "\r" and the text starts after the "\n".
					if (data[i] == (int) '\n') {
						headerEnd = i;
						break;
					}else if(data[i] == (int) '\r') {
						headerEnd = i + 1;
						break;
					} 
					
				}
				String header = new String(data, 0, headerEnd);
				String encoding = null;
				if (header.indexOf("Encoding:") != -1) {
					int startInd = header.indexOf("Encoding:");
					// The value is read after "Encoding: " including its space; for example,
					// "Encoding: UTF-8" gives "UTF-8".
					encoding = header.substring(
							startInd + "Encoding: ".length()).trim();
				}
				String txtData = null;
				if (encoding != null) {
					txtData = new String(data, headerEnd + 1, data.length
							- headerEnd - 1, encoding);
				} else {
					// Without an encoding header, the whole array, header line included, is
					// decoded with the platform default.
					txtData = new String(data);
				}
				int startInd = 0;
				int radIndex = 0;
				lines = new Vector();
				// "\r\n" is used if it appears anywhere in the text. A trailing separator is
				// appended so the last line is not lost.
				String separator = txtData.indexOf("\r\n") != -1 ? "\r\n"
						: "\n";
				if (!txtData.endsWith(separator)) {
					txtData = new StringBuffer().append(txtData)
							.append(separator).toString();
				}
				while (((radIndex = txtData.indexOf(separator, startInd)) < txtData
						.length())
						&& (radIndex != -1)) {
					String feed = txtData.substring(startInd, radIndex);
					{
							// Each line is trimmed and given exactly one "\n", which parseVector
							// keeps between joined lines.
							lines.addElement(new StringBuffer().append(feed.trim())
									.append("\n").toString());
					}
					startInd = radIndex + separator.length();
				}
			}
		return lines;
	}
	
	protected abstract InputStream openStream();
	
	protected byte[] readBytes(String urlL) throws IOException
	{
		byte[] data = null;
		InputStream dis;
		ByteArrayOutputStream bos;
		// Reads the subclass stream to its end in 1000-byte chunks, starting the buffer at the
		// stream's available() size. Returns null when openStream gives no stream.
		if((dis = openStream()) != null){
			int len = 1000;
			byte[] buf = new byte[len];
			int read = 0;
			bos = new ByteArrayOutputStream(dis.available());
			while((read=dis.read(buf)) != -1)
				bos.write(buf, 0, read);
		
			data = bos.toByteArray();
		}
		
		return data;
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		// Always throws. The return type lets callers write throw throwUnchecked(...) so the
		// compiler treats the call site as a throw.
		throw (T) thrown;
	}
}
