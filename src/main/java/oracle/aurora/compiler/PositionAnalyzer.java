package oracle.aurora.compiler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

public class PositionAnalyzer {
  ExternalEntity source;
  char array[];
  int endOfData;
  int curLine;
  int curIndex;
  int endOfLineIndex;
  boolean endOfFile;

  public PositionAnalyzer(ExternalEntity source) {
    this.source = source;
  }

  /** Find the position for that line. */
  public int lineToAbsolute(int line) {
    gotoLine(line);
    return curIndex;
  }

  /** Retrieve the line number for a position. */
  public int absoluteToLine(int absolute) {
    gotoAbsolute(absolute);
    return curLine;
  }

  /** Retrieve the column number for a position. */
  public int absoluteToColumn(int absolute) {
    gotoAbsolute(absolute);
    return endOfFile ?
      0 : (absolute-curIndex);
  }

  /** Get the text of the line.
    * @param line the line to be fetched, 0 refers to the first line.
   */
  public String getLine(int line) {
    gotoLine(line);
    // Excludes a trailing \r, so CRLF text gives lines without the carriage return.
    int length = endOfLineIndex-curIndex;
    if (endOfLineIndex>curIndex && array[endOfLineIndex-1]=='\r')
      length--;
    return new String(array, curIndex, length);
  }

  private void fillArray() {
    if (array==null) {
      Reader r = null;
      try {
        r = source.getReader();
	if(r == null) {
	    throw new FileNotFoundException();
	}
	boolean atEnd = false;
	int size = 0;
	// The first pass only counts characters so the buffer can be sized; the reader is then
	// reopened and read a second time.
	while (!atEnd) {
	  long n = r.skip(8192);
	  atEnd = (n==0);
	  size+=(int)n;
	}
	r.close();
	r = source.getReader();
	array = new char[size];
	// Reads until the counted size or the end of the text; endOfData bounds every scan.
	endOfData = 0;
	int n;
	while (endOfData < size && (n = r.read(array, endOfData, size - endOfData)) > 0)
	  endOfData += n;
	r.close();
      }
      catch (IOException e) {
	// Any IO failure leaves an empty text, where every line query hits end of file at once.
	array = new char[0];
	endOfData = 0;
      }
      finally {
	if (r != null) {
          try {
	     r.close();
	  } catch (IOException e) {}
       }
      }
      reset();
    }
  }

  /**
   * The state before the first line: nextLine moves to index 0, line 0.
   */
  private void reset() {
    curLine = -1;
    curIndex = -1;
    endOfLineIndex = -1;
    endOfFile = false;
  }

  private void gotoLine(int line) {
    fillArray();
    if(line < 0)
        line = 0;
    // Moving backwards rescans from the start, since only forward motion is supported.
    if (curLine>line)
      reset();
    while (curLine<line && !endOfFile) {
      nextLine();
    }
  }

  private void gotoAbsolute(int index) {
    fillArray();
    if (index<curIndex)
      reset();
    while (index>endOfLineIndex && !endOfFile) {
      nextLine();
    }
  }

  private void nextLine() {
    if (!endOfFile) {
      // The next line starts just past the previous '\n'; after a reset, -1 + 1 gives 0.
      curIndex  = Math.min(endOfLineIndex+1, endOfData);
      if (curIndex<endOfLineIndex && curIndex>0 && array[curIndex]=='\r')
        curIndex++;
      curLine++;
      endOfLineIndex = curIndex;
      while (endOfLineIndex<endOfData && array[endOfLineIndex]!='\n') {
        endOfLineIndex++;
      }
      // endOfFile is set when a line begins at or past the data end.
      endOfFile = curIndex>=endOfData;
    }
  }
}
