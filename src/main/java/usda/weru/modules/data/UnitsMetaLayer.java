package usda.weru.modules.data;

import java.io.File;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import usda.weru.spi.data.ProfileMetaProvider;

/**
 * This class provides a Data Layer to use as a base for a storing a set of units of measure
 * along with various unit conversion types.  The units are selected by profile, the
 * default profile being "si".
 */
public class UnitsMetaLayer extends ProfileMetaProvider {

	// Singleton instance
	private static UnitsMetaLayer c_default;

	// Creates a new instance of UnitsMetaLayer
	public UnitsMetaLayer() {

		// This object is set to the model/units/ directory relative to the
		// working directory.
		final FileObject root = FileUtil.toFileObject(new File("model/units/").getAbsoluteFile());
		// The relative path is resolved against the process working directory at construction
		// time. Starting the program from another directory points the layer at a different
		// folder.
		this.setRoot(root);
	}

	//=====================================================================================
	// Public Static Methods
	//=====================================================================================

	/** Returns the default instance of the UnitsMetaLayer */
	public static synchronized UnitsMetaLayer getDefault() {
		// Created lazily under the class lock. The constructor is public, so other instances can
		// still be made directly.
		if (c_default == null) {
			c_default = new UnitsMetaLayer();
		}
		return c_default;
	}

	//=====================================================================================
	// Implementation of abstract methods of ProfileMetaProvider
	//=====================================================================================

	@Override
	protected String defaultProfileName() {
		// This profile is used when none is chosen, as the class comment describes.
		return "si";
	}

	//=====================================================================================
	// Implementation of MetaProvider Interface
	//=====================================================================================

	@Override
	public String getName() {
		return "units";
	}
}
