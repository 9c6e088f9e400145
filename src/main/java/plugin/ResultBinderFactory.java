/*
 * Builds a Callback bound to the given DataSource.
 */
package plugin;

public interface ResultBinderFactory {
   Callback create(DataSource source);
}
