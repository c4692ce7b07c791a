// Stand-in for the DataWeave API, which no registry serves: the services of a run.
package org.mule.weave.v2.model;

/**
 * The services of a run. The stand-in offers none.
 */
public class ServiceManager {

  private ServiceManager() {
  }

  /**
   * @return a service manager.
   */
  public static ServiceManager apply() {
    return new ServiceManager();
  }
}
