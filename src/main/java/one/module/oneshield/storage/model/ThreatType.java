/*
 * Enumerates five threat kinds: integrity failure, rooting, debugging, hooking and tampering.
 */
package one.module.oneshield.storage.model;

public enum ThreatType {
  INTEGRITY, ROOTED, DEBUG, HOOK, TAMPER
}
