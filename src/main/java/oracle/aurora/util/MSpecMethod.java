/*
 * Linked-list node holding one surviving candidate during maximally-specific method selection.
 */
package oracle.aurora.util;

import java.lang.reflect.Method;

class MSpecMethod 
{
  Method       method;
  MSpecMethod  next;

  MSpecMethod(Method m, MSpecMethod next) 
  {
    method     = m;
    this.next  = next;
  }
}
