/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.cms;

/**
 * Names the JCA provider that signs.
 */
public class SecurityProvider {

  final String providerName;

  /**
   * Uses the JCA provider of the given name.
   *
   * @param providerName the provider's name, such as "SunRsaSign"
   */
  public SecurityProvider(String providerName) {
    this.providerName = providerName;
  }
}
