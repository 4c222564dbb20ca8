package iaik.tsp;

/**
 * Initialization hook of the TSP package, invoked when <code>TimeStampToken</code> is loaded.
*/
class TspInit {
 /**
  * Unused enable flag.
  */
  private static final boolean enabled = true;

 /**
  * Unused initialization flag.
  */
  private static boolean initialized;

  /**
   * Performs no work.
   */
  static synchronized void init () {
  }
}
