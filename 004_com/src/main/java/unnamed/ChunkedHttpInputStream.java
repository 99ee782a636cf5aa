/*
 * Wraps a raw socket stream so that readers see only the body of an HTTP response. The first read
 * consumes the status line and headers up to the blank line, rejects any status other than 200,
 * and notes chunked encoding. For chunked bodies, later reads count down chunkRemaining and parse
 * the next size line when a chunk is used up. They return -1 once the zero-size chunk has been
 * seen. Other bodies pass straight through. available reads one byte ahead into pushedByte, and
 * the next read returns that byte first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/* Reads an HTTP response from a raw stream: parses the status line and
   headers, then strips the chunk size lines of a chunked body.
*/

public final class ChunkedHttpInputStream extends InputStream {
   
   private DataInputStream source = null;
   private ByteArrayOutputStream lineBuffer;
   private int chunkRemaining = 0;
   private boolean chunked, headersRead, bodyDone;
   private Vector headers;
   private int pushedByte = -1;

   public ChunkedHttpInputStream(DataInputStream wrappedStream) {
      source = wrappedStream;
      lineBuffer = new ByteArrayOutputStream();
      headers = new Vector();
   }

   /**
    * Parses a hexadecimal size line and drops any ';' extension, so "1a;x=y" gives 26. A size of
    * zero reads the trailer lines up to the blank line and marks the body done. A blank line
    * returns null and leaves chunkRemaining unchanged.
    */
   private void readChunkSize() throws IOException {
      String line = readLine();
      int semi;
      if(line != null) {
         if((semi = line.indexOf(';')) > 0) {
            line = line.substring(0, semi).trim();
         }
         chunkRemaining = Integer.parseInt(line, 16);
         if(chunkRemaining == 0) {
            while(readLine() != null);
            bodyDone = true;
         }
      }
      return;
   }

   public synchronized int read() throws IOException {
      if(pushedByte != -1){
         int b = pushedByte;
         pushedByte = -1;
         return b;
      }else if(!headersRead) {
         String headerLine;
         headersRead = true;
         while((headerLine = readLine()) != null)
            headers.addElement(headerLine);

         // Element 0 is the status line. The text after its first space must begin with 200, as in
         // "HTTP/1.1 200 OK".
         headerLine = (String) headers.elementAt(0);
         String contentLine = headerLine.substring(headerLine.indexOf(' ') + 1);
         if(!contentLine.startsWith("200")) throw new IOException("Unknown response");            
            int i,size = headers.size();
            for(i = 1; i < size; i++) {            
               headerLine = (String)headers.elementAt(i);
               int colon = headerLine.indexOf(':');            
               String key = headerLine.substring(0, colon).trim();            
               String value = headerLine.substring(colon + 1).trim();            
               if("Transfer-Encoding".equalsIgnoreCase(key) && "chunked".equalsIgnoreCase(value)) {
                  chunked = true;
               } else if("Content-Length".equalsIgnoreCase(key)) {
                  chunkRemaining = Integer.parseInt(value.trim());
               } else if("Connection".equalsIgnoreCase(key)) {
                  value.trim().equalsIgnoreCase("close");
               }
            }
            if(chunked) readChunkSize();
         }

         if(chunked) {
            // When a chunk has been used up, this readLine consumes the CRLF after the chunk data
            // before the next size line is parsed.
            if(chunkRemaining == 0 && !bodyDone) {
               readLine();
               readChunkSize();
            }
            if(bodyDone) return -1;
            chunkRemaining--;
         }
         return source.read();
   }
   
   public void close() throws IOException {
      source.close();
      return;
    }

    public synchronized int available() throws IOException {
      // The byte read ahead is kept for the next read. At end of body it is -1, so available
      // reports 0.
      if(pushedByte == -1) pushedByte = read();
      return(pushedByte != -1 ? 1 : 0);
    }
    
    /**
     * Collects bytes up to a CRLF and drops every CR. A lone LF is kept as data. Returns the line,
     * or null for an empty line, which ends the headers and the chunk trailer. End of stream shows
     * up as an EOFException from readByte.
     */
    private synchronized String readLine() throws IOException {
      byte b, c = 0;
      while((b = source.readByte()) != -1) {
         if(b == '\r') {
            c = b;
            continue;
         } else if(b == '\n' && c == '\r') {
             if(lineBuffer.size() != 0) {
               String s = new String(lineBuffer.toByteArray());
               lineBuffer.reset();
               return s;
            } else return null;
         } else lineBuffer.write(b);
         c = b;
      }
      return null;
    }
}
