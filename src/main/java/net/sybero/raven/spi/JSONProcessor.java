package net.sybero.raven.spi;

import org.json.simple.JSONObject;

/**
 * Processor able to add information into the provided JSON object (message)
 */
public interface JSONProcessor {

  /**
   * From an event, post information in a JSON structure.
   *
   * @param jsonObject structure to add information into.
   * @param throwable  can be null.
   */
  void process(JSONObject jsonObject, Throwable throwable);

  /**
   * Takes no arguments, so implementations gather context themselves.
   */
  void prepareDiagnosticContext();

  /**
   * Counterpart to prepareDiagnosticContext.
   */
  void clearDiagnosticContext();

}
