package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import com.weltalin.mitr.j2me.cache.ResourceRecord;
import com.weltalin.mitr.j2me.core.data.AbstractView;
import com.weltalin.mitr.j2me.core.data.ArrayValue;
import com.weltalin.mitr.j2me.core.data.IntValue;
import com.weltalin.mitr.j2me.core.data.MitrData;
import com.weltalin.mitr.j2me.core.data.StringValue;

/**
 * A BackgroundTask that contacts the server and reads the messages
 * it sends back.
 *
 *
 */
public abstract class GprsRequestTask extends BackgroundTask {
  protected final NetworkTiming context;

  /**
   * A counter used to assign each request a unique id.
   *
   */
  private volatile static int idCounter = 1;

  /**
   * The id assigned to this request.
   *
   */
  private int taskId;

  /**
   * The human-readable name that describes this request.
   *
   */
  protected String name;


  /**
   * The last time we performed an operation on this request.
   *
   */
  protected long lastActivity;

  /**
   * A counter used to indicate how many messages we processed.
   *
   */
  private int processed;

  /**
   * Indicates whether this is a persistent task.
   *
   */
  private boolean persistent;

  /**
   * Reports whether the request got a reply.
   *
   */
  private int errorCode;


  private ArrayValue pendingItems;

  /**
   * Used for storing inter-vector references within the output Vector,
   * and causes references to be shared within that Vector, instead of
   * copied.


   */
  private Hashtable receivedItems = new Hashtable();

  /**
   * Reveals the ID assigned to this task.
   *
   * @return int The request ID.
   */
  public final int getTaskId() {
    return taskId;
  }

  /**
   * Abstract constructor that provides initialization common to all
   * subclasses.
   *
   * @param context NetworkTiming The object that controls this Task.
   * @param name String The human-readable name that describes the
   * operation performed by this task.
   */
  public GprsRequestTask(
      NetworkTiming context,
      String name,boolean isPersistent) {
    this.context = context;
    this.name = name;
    // Pre-increment means the first task gets id 2. The volatile field does not make ++ atomic
    // across threads.
    this.taskId = ++idCounter;
    this.persistent = isPersistent;
    this.pendingItems = new ArrayValue();
    // -1 means no error was recorded; flushPending substitutes 4 in that case.
    this.errorCode = -1;
  }

  protected static int getIdCounter(){
    return idCounter;
  } // /end get id Counter

  /**
   * Reports whether this task corresponds to a persistent connection.
   *
   * @return boolean True if the connection is persistent.
   */
  public final boolean isPersistent() {
    return persistent;
  }

  public boolean isRetryable() {
    return false;
  }

  /**
   * Reports whether the request got a reply.
   *
   * @return int The error code, or -1 if there was no problem.
   */
  public final int getErrorCode() {
    return errorCode;
  }

  /**
   * Blocks until all remaining server responses have been received,
   * then releases every pending item with the error code (4 if none
   * was recorded).
   */
  public final synchronized void flushPending() {

    // -1 skips the wait loop completely and only drains what has already arrived.
    waitForItems(-1);
    int count = pendingItems.size();
    for(int i=0;i<count;i++){
      context.release(
          (ResourceRecord)pendingItems.get(i),
          errorCode != -1 ? errorCode : 4);
    }
    pendingItems.clear();
    super.flushPending();
  }

  /**
   * Builds whatever output is needed.  This method is called at the
   * end of run() if performRequest() succeeded; the result code is
   * then reported to the NetworkTiming object.
   */
  protected abstract void prepare();

  /**
   * Reveals the result code that is reported to the NetworkTiming
   * object after prepare().
   *
   * @return int The result code.
   */
  protected abstract int getResultCode();

  public boolean isCancelled() {
    return false;
  }

  /**
   * Reveals how many items are still pending for this task.
   *
   * @return int The number of pending items.
   */
  public final int getPendingCount() {
    return pendingItems.size();
  }


  /**
   * Runs the subclass's implementation of performRequest().  If it
   * succeeds, the results are prepared and reported; pending items are
   * released and cleanup() is called in any case.
   */
  public void run() {
    // Each task schedules under its own id, so the cancel in finally removes only this task's
    // entry.
    String scheduleId = "gprsData" + taskId;
    try {
      context.scheduler.schedule
          (NetworkTiming.GROUP, scheduleId,
           NetworkTiming.PRIORITY, Integer.MAX_VALUE, true, this);

      // Start this task
      boolean didRequest = true;
      lastActivity = System.currentTimeMillis();
      try {
        didRequest = performRequest();
      } // end try calling performRequest

      catch (SecurityException ex) {
        // A SecurityException leaves didRequest true, so prepare and reportResult still run with
        // errorCode 1.
        errorCode = 1;
      } // end catch SecurityException
      catch (Throwable ex) {
        ex.printStackTrace();
        didRequest = false;
      } // end catch

      // If successful, do local processing
      if (didRequest) {
        prepare();

        // Let the controller know the result
        context.reportResult(getResultCode());
      } // end if request successfully contacted server
    } // end try processing message
    catch (Throwable ex) {
      ex.printStackTrace();
    } // end catch (Throwable ex)
    finally {
      // Mark this task inactive
      context.scheduler.cancel(NetworkTiming.GROUP,scheduleId);

       // Release any pending slots
      flushPending();
      cleanup();
    } // end finally
    context.taskFinished(this);
  } // end run




  /**
   * Builds a MitrData item from a pending record, decoding the
   * record's value first if that has not been done yet.
   *
   * @param record ResourceRecord The pending record.
   * @return MitrData The finished item.
   */
  private MitrData buildItem(ResourceRecord record) {
    MitrData item = new MitrData();

    item.name = new StringValue(record.getName());
      item.title = new StringValue(record.title);
    item.id=new IntValue(record.id);
    item.parentId = new IntValue(record.parentId);
    item.userId=new IntValue(context.userId);
    item.jadId=new IntValue(context.jadId);
    // The record is decoded only once; the result is cached on the record, and a failed decode
    // leaves value null.
    if(record.value == null) {
      if (record.data != null) {
        try {
          record.value = AbstractView.decode(record.data,null);
        } catch (Throwable t) {
          t.printStackTrace();
        }
      }
    }
    item.value=record.value;

      // record kind 110 maps to -1, 120 to 1, anything else to 0
      int kind;
      if(record.kind == 110) {
        kind = -1;
      } else if (record.kind == 120) {
        kind = 1;
      } else {
        kind = 0;
      }

    item.kind = new IntValue(kind);


    return item;
  }

  public long getLastActivity(){
    return lastActivity;
  }

  public final byte[] readBytes(DataInputStream input)
      throws IOException {
    // Start reading the response stream from the database
    int length = input.readInt();
    lastActivity = System.currentTimeMillis();

      // The length is a 4-byte prefix; a negative value counts as a corrupt stream.
      if (length < 0) {
        throw new IOException();
      } // end if length is not valid

      if (length == 0) {
        return new byte[0];
      } // end if no bytes received

      // Read data in chunks of at most 1024 bytes; the buffer grows
      // only as data actually arrives

      ByteArrayOutputStream out =
          new ByteArrayOutputStream(Math.min(length, 1024));
      byte[] chunk = new byte[1024];
      int readCount = 0;
      int ix = 0;
      while (ix < length) {
        int len = length - ix;
        if (len > 1024) {
          len = 1024;
        }

        readCount = input.read(chunk, 0, len);
        lastActivity = System.currentTimeMillis();
        // A short stream ends the loop early; the -1 test below turns that into an IOException
        // instead of a partial array.
        if (readCount == -1) {
          break;
        }

        out.write(chunk, 0, readCount);
        ix += readCount;
      } // end while not past the length

      // Make sure that able to read entire message
      if (readCount == -1) {
        throw new IOException();
      } // end if unable to read the entire message

      return out.toByteArray();
    } // end readBytes

  /**
   * This method executes the network transaction that makes up this
   * task, and returns true if the operation was completed successfully.
   *
   * @return boolean True if the task completed successfully.
   */
  protected abstract boolean performRequest();


  /**
   * This method is called at the end of run().  Implementing
   * subclasses should perform any necessary tidy work.
   */
  protected abstract void cleanup();



  /**
   * Reads messages off the wire and hands them to the controller.
   * Any exception while reading is passed on to the caller.
   *
   * @param in DataInputStream The stream used to talk to the
   * server.
   * @return boolean False if the stream ended, true otherwise.
   */
  protected final boolean readMessages(DataInputStream in) {
    try {
      byte startMarker;
      int data;
        while ( (data = in.read()) != -1) {
            if(!running) break;


          // Back-references are only valid within one message, so the table is reset for each one.
          receivedItems.clear();
          long startTime = System.currentTimeMillis();
          lastActivity = System.currentTimeMillis();
          MitrData views;
          startMarker = (byte) data;
          // 9 starts a MitrData, 6 ends the vector
          if (startMarker == 9) {
            views = new MitrData(this);
            // Registering the new object before reading it lets its own contents refer back to it
            // as index 0.
            receivedItems.put(new Integer(receivedItems.size()), views);
            views.readFrom(in, receivedItems);
          } // end if received the start of a vector
          else if (startMarker == 6) {
            break;
          } // end if received the end of a vector
          else if (startMarker == 11) {
            views = (MitrData) AbstractView.readValue
                (startMarker, in, null, receivedItems);
          }
          else {
            // Any other marker aborts reading, and the exception reaches the caller through
            // rethrow.
            throw new Exception(
                "Expected MitrData or END of Vector: " + startMarker);
          } // end if received an object that was not a vector or endview
          lastActivity = System.currentTimeMillis();
          context.handleMessage(views);

          // kind 5 ends the exchange
          if (views.kind.value() == 5) {
            break;
          } // end if kind 5
          processed++;

          // Hand the response over together with its pending record
          ResourceRecord pending = takePending(views.id.value());

          context.deliver(pending,views,startTime,this);
        } // end while(i wnat more data)

      // True means an end marker or a stop ended the loop, false that the stream ran out.
      if(data != -1) {
        return true;
      } else {
        return false;
      }
    }
    catch (Throwable ex) {
      // checked exceptions are passed on undeclared
      throw rethrow(ex);
    }
  } // end readMessages

  private synchronized ResourceRecord takePending(int id) {
    int count = pendingItems.size();
    for(int i=0;i<count;i++){
      ResourceRecord result = (ResourceRecord)pendingItems.get(i);
      if(result.id == id) {
        // Only the first record with a matching id is removed.
        pendingItems.removeAt(i);
        return result;
      }
    }

    return null;

  }

  /**
   * This task assigns each collected message a lastUpdate value of
   * the current time, to facilitate their addition to the dataset.
   */
public final ArrayValue collectMessages(int maxTime) {
    long updateTime=System.currentTimeMillis();

    ArrayValue result = new ArrayValue();
    ArrayValue batches=waitForItems(maxTime);
  int count = batches.size();
  for(int i=0;i<count;i++){
    ArrayValue batch = (ArrayValue)batches.get(i);
    int batchCount = batch.size();
    for (int j = 0; j < batchCount; j++) {
      ResourceRecord workingMessage = (ResourceRecord)batch.get(j);
      workingMessage.lastUpdate = updateTime;
	    workingMessage.serverTime = this.context.serverTime;
    	workingMessage.ownerId = taskId;
      result.add(buildItem(workingMessage));
    } //end for
  } //end for each 

    return result;

  } //end collect messages


protected final String buildQueryString() {
      String qs = "?";
    // -1 marks an unknown id, and that parameter is left out. The suffix is appended as is, so it
    // must start with "&" if it is non-empty.
    if(context.userId != -1) {
      qs = qs + "userid=" + context.userId + "&";
    }

    if(context.jadId != -1) {
      qs = qs + "jadid=" + context.jadId + "&";
    }

   qs = qs + "sessionid=" + context.sessionId +
       "&sw=" + context.screenWidth +
       "&sh=" + context.screenHeight +
       context.suffix;

  return qs;
} // end buildQS


  private synchronized ArrayValue waitForItems(int waitTime){
    long timeLeft = waitTime;
    // Only -1 skips waiting. 0 waits with no limit until items arrive or running becomes false,
    // and a positive value is a timeout in ms.
    while(waitTime != -1 && running && receivedCount() == 0) {
      try {
        if (waitTime > 0) {
          // have a time out for when we no longer care for items from the
          // server
          if(timeLeft <= 0) {
            break;
          } // end
            long startTime = System.currentTimeMillis();
            wait(timeLeft);
            timeLeft -= (System.currentTimeMillis() - startTime);

        }
        else {
          wait();
        }
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }
    }

    ArrayValue result = drain(null,true);
    int count = result.size();
    for(int i=0;i<count;i++) {
      ArrayValue items = (ArrayValue)result.get(i);
      int subCount = items.size();
      for(int j=0;j<subCount;j++){
        // Every drained item is also held in pendingItems until takePending or flushPending
        // releases it.
        pendingItems.add(items.get(j));
      }
    }

    return result;
  } //end wait for items

public GprsRequestTask getChainedTask(){
  return null;
}

  /**
   * The unchecked cast hides the checked type, so checked exceptions pass through without being
   * declared; the return type lets callers write "throw rethrow(ex)".
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

} //end class
