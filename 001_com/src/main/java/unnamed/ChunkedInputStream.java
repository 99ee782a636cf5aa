package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * An InputStream that reads the HTTP response headers and strips out
 * the chunked transfer encoding.
 */
public final class ChunkedInputStream extends InputStream {
  private int chunkRemaining = 0; // the number of bytes left in the current chunk
  private DataInputStream in = null;
  private boolean b_headerDone;
  private Vector s_header;
  private ByteArrayOutputStream baos;
  private boolean chunked;

  /**
   * One byte of lookahead kept by available(); -1 means nothing is held.
   */
  private int peeked = -1;

  /**
   * The constructor just associates a DataInputStream with this stream
   *
   * @param in The DataInputStream that we're wrapping
   */
  public ChunkedInputStream(DataInputStream in) {
    this.in = in;
    baos = new ByteArrayOutputStream();
    // holds the header lines
    s_header = new Vector();
  }

  /**
   * Read the chunk size
   *
   * @exception IOException if an I/O error occurs
   */
  private void readChunkSize() throws IOException {
    String line = readLine();
    if (line != null) {
      int c = line.indexOf(';');

      // cut the line before the ;
      if(c > 0) {
        // This keeps the text before the ';', e.g. "1a;x=y" becomes "1a".
        line = line.substring(0,c);
      } // end if there is a ;

      // Chunk sizes are hexadecimal: "1a" gives 26.
      chunkRemaining = Integer.parseInt(line, 16);

      // if(last chunk) read the line that follows it
      if (chunkRemaining == 0) {
        // Consumes the line after the zero-size last chunk.
        readLine();
      }
    } // end line has text
  } // end readChunkSize


  /**
   * Provide a useful mechanism for reading each char
   * one at a time, regardless of whether it's a chunked
   * stream, etc.
   *
   * @exception IOException if an I/O error occurs
   */
  public final synchronized int read() throws IOException {
    if (peeked != -1) {
      int i = peeked;
      peeked = -1;
      return i;
    } // end if peeked
    // The header is parsed lazily on the first read, so the first call may block for the whole
    // header.
    if (!b_headerDone) {

      b_headerDone = true;


      String line = null;

      // parse headers
      while ((line = readLine()) != null) {
        s_header.addElement(line);
      } // end while there are more lines to process


      // parse the HTTP return code
      String h, key, val;
      h = (String) s_header.elementAt(0);
      // From a status line such as "HTTP/1.1 200 OK" this takes the text between the first two
      // spaces, "200"; a line without a second space throws.
      h = h.substring(h.indexOf(' ') + 1);
      h = h.substring(0, h.indexOf(' '));
      int responseCode = Integer.parseInt(h);

      int len = s_header.size();
      // skip header 0 as that has no ':' and the responseCode
      for (int i = 1; i < len; i++) {
        h = (String)s_header.elementAt(i);
        // find key pair and format
        int c = h.indexOf(':');
        // A header line without ':' gives c = -1 and substring throws.
        key = h.substring(0, c).trim();
        val = h.substring(c + 1).trim();

        // if(the encoding is chunked) set chunked to true


        if("Transfer-Encoding".equalsIgnoreCase(key) &&
            "chunked".equalsIgnoreCase(val)) {
          chunked = true;
        } // end if chunked
        else if ("Content-Length".equalsIgnoreCase(key)) {
          // if(the content length is defined) set the chunkRemaining to the length
          val = val.trim();
          // The Content-Length is stored but only used when chunked; otherwise reading runs to the
          // end of the stream.
          chunkRemaining  = Integer.parseInt(val);

        }
        else if ("Connection".equalsIgnoreCase(key)) {
          // the result is not used
          val.trim().equalsIgnoreCase("close");
        }

      } // end for each header line

      // if(chunked) read chunk size
      if (chunked) {
        readChunkSize();
      } // end if chunked
    } // end if (don't have header info yet

    // otherwise, we're done with the header
    // can now proceed with reading the content

    // if(reading chunked) chunkRemaining--
    if (chunked) {
      if (chunkRemaining == 0) {
        // At a chunk boundary the CRLF after the data is consumed before the next size line.
        readLine();
        readChunkSize();
      } // end if at a boundry
      chunkRemaining--;
    } // end if in a chunk of data
    // if(there is no more data) return -1
    // otherwise return the current character
    int b = in.read();
    return b;
  }


  /**
   * This allows the stream to be closed.
   *
   * @exception IOException if an I/O error occurs
   */
  public final void close() throws IOException {
    in.close();
  }

  /**
   * Reports whether a byte can be read, reading one ahead if needed.
   *
   * @exception IOException if an I/O error occurs
   */
  public final synchronized int available() throws IOException {
    if (peeked == -1) {
      // Peeking can trigger the header parse, like any other first read.
      peeked = read();
    } // end if nothing peeked

    return (peeked != -1) ? 1 : 0;
  }

  synchronized private String readLine() throws IOException {
    int c = 0;
    byte prv = 0;
    // readByte throws EOFException at end of stream rather than returning -1, so this loop never
    // ends through the while test.
    while ( (c = in.readByte()) != -1) {

      // if(data is not an carriage return) baos.setInt(c)
      // else if(is a linefeed after a carriage return) the line is done
      if (c != '\r') {
        if (c == '\n' && prv == '\r') {
          // An empty line (bare CRLF) reports null, the same as end of stream.
          if (baos.size() == 0) {
            return null;
          } // end if line is empty
          else {
            String s = new String(baos.toByteArray());
            baos.reset();
            return s;
          } // end else returning data obtained
        } // end if on a line feed

        baos.write(c);
      } // end if not a carriage return
      prv = (byte) c;
    } // end while want more data
    return null;
  } // end readline
} // end class
