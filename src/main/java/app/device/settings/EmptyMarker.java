/*
 * Declares a public interface with no methods, constants or supertypes.
 */
package app.device.settings;

public interface EmptyMarker {
}
