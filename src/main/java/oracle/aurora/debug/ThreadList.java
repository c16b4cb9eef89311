/*
 * Snapshots the live threads with Thread.enumerate and keeps, in enumeration order, only those
 * Agent.systemThread does not mark as debugger threads. A first counting pass sizes the final
 * array exactly, so count equals threads.length.
 */
package oracle.aurora.debug;

class ThreadList {
  final Thread[] threads;
  final int count;

  ThreadList() {

    Thread[] list = new Thread[Thread.activeCount()];
    int n = Thread.enumerate(list);
    int m = 0;

    Agent.message(n + " threads in system");

    // First find out how many threads are not debugger threads.
    for(int i = 0; i < n; i++) {
      if(!Agent.systemThread(list[i])) {
	m++;
      }
    }

    this.count = m;

    Agent.message(this.count + " threads are not debugger threads");

    threads = new Thread[count];

    // Now collect the threads that are not debugger threads.

    m = 0;
    for(int i = 0; i < n; i++) {
      if(!Agent.systemThread(list[i])) {
	threads[m++] = list[i];
	Agent.message(list[i] + " is not a debugger thread");
      }
      else {
	Agent.message(list[i] + " is a debugger thread");
      }
    }
  }
}
