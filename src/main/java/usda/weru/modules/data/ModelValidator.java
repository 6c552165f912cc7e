package usda.weru.modules.data;

import com.jgoodies.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

import usda.weru.api.data.DisplayMetaProvider;
import usda.weru.api.data.ModelMetaProvider;
import usda.weru.api.data.PropertyMeta;

/**
 * This class is a helper class to validate the property meta of the data model.
 * It acts as a single global object for displaying a dialog listing all the
 * errors in a model.
 * @see com.jgoodies.validation.ValidationResult
 */
public class ModelValidator implements PropertyChangeListener {
	// Singleton instance
	private static ModelValidator c_default = null;

	/** Are we automatically validationg? */
	private boolean c_validate;
	
	/** Our model meta validator */
	private PropertyMetaValidator c_propertyValidator;

	/** Private constructor */
	private ModelValidator() {
		// no-op
	}
	
	//=====================================================================================
	// Public Static Methods
	//=====================================================================================

	/** Returns the default instance of the ModelValidator */
	public static synchronized ModelValidator getDefault() {
		// Created lazily under the class lock, so concurrent first calls share one instance.
		if (c_default == null) {
			c_default = new ModelValidator();
		}
		return c_default;
	}

	//=====================================================================================
	// Public Methods
	//=====================================================================================

	public boolean isValidating() {
		return c_validate;
	}
	
	public void setValidating(boolean validate) {
		// Setting the current value again returns early and leaves the state as it is.
		if(validate == c_validate) { return; }
		c_validate = validate;
		if(c_validate) {
			// Add property listeners
			ModelMetaProvider.getDefault().addPropertyChangeListener(this);
			DisplayMetaProvider.getDefault().addPropertyChangeListener(this);
		} else {
			ModelMetaProvider.getDefault().removePropertyChangeListener(this);
			DisplayMetaProvider.getDefault().removePropertyChangeListener(this);
		}
	}
	
	public void validateAllMeta() {
		// The validator is built on first use and reused on every later run.
		if(c_propertyValidator == null) { c_propertyValidator = new PropertyMetaValidator(); }
		
		// One result collects messages from both providers, so a single dialog lists them all.
		ValidationResult results = new ValidationResult();
		
		for(PropertyMeta meta : ModelMetaProvider.getDefault().getPropertyMetas()) {
			results.addAllFrom(c_propertyValidator.validate(meta));
		}

		// Validate display providers
		for(PropertyMeta meta : DisplayMetaProvider.getDefault().getPropertyMetas()) {
			results.addAllFrom(c_propertyValidator.validate(meta));
		}
		
		// No dialog appears when every meta passes. A run with only warnings still opens one.
		if (results.hasWarnings() || results.hasErrors()) {
			DialogDescriptor descriptor = new DialogDescriptor(new ModelValidatorPanel(results), "Data Model Errors");
			// notifyLater queues the dialog instead of blocking the caller until it is closed.
			DialogDisplayer.getDefault().notifyLater(descriptor);
		}
	}
	
	//=====================================================================================
	// Implement PropertyChangeListener
	//=====================================================================================
	public void propertyChange(PropertyChangeEvent evt) {
		// A provider came or went; its property metas may hold new errors.
		if (ModelMetaProvider.PROP_PROPERTYMETAS.equals(evt.getPropertyName())) {
			validateAllMeta();
		}
	}
}
