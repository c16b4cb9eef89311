package oracle.aurora.ncomp.jvmc;

import java.util.Vector;

/**
 * A first-in first-out queue; the elements can be looked at in queue order by position.
 */
class Queue extends Vector {

  void enqueue(Object element) {
    addElement(element);
  }

  /**
   * The oldest element, taken off the queue; null when the queue is empty.
   */
  Object dequeue() {
    if (isEmpty())
      return null;
    Object element = firstElement();
    removeElementAt(0);
    return element;
  }
}
