package nl.ixmeno.inceptionmms.services;

import android.support.v4.content.FileProvider;

/**
 * Extension of the default Android {@link FileProvider} class.
 */
public class GenericFileProvider extends FileProvider {

}
