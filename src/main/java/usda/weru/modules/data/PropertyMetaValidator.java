/*
 * Checks one PropertyMeta and returns a ValidationResult with one error per failed rule: a blank
 * name, a missing value type, or a missing unit on a MEASURE. validate runs the three private
 * tests in order on a fresh result, and each test adds at most one message, keyed to its field.
 */
package usda.weru.modules.data;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.Validator;
import com.jgoodies.validation.message.PropertyValidationMessage;

import usda.weru.api.data.PropertyMeta;
import usda.weru.api.data.ValueType;

/**
 * Validates the name, value type and unit of a PropertyMeta.
 */
public class PropertyMetaValidator implements Validator<PropertyMeta> {

	public PropertyMetaValidator() {
		/** Empty constructor */
	}

	// Interface Validator<PropertyMeta>
	// <editor-fold defaultstate="collapsed" desc=" Interface Validator<PropertyMeta> ">
	public ValidationResult validate(PropertyMeta meta) {
		ValidationResult result = new ValidationResult();
		this.testName(result, meta);
		this.testValueType(result, meta);
		this.testUnit(result, meta);
		return result;
	}
	// </editor-fold>

	// Class Private Methods
	// <editor-fold defaultstate="expanded" desc=" Class Private Methods ">
	private void testName(final ValidationResult result, final PropertyMeta meta) {
		// Trimming makes an all-space name count as missing; the null check runs first so trim
		// never sees null.
		if (meta.getName() == null || meta.getName().trim().length() == 0) {
			PropertyValidationMessage msg =
					new PropertyValidationMessage(Severity.ERROR, "is required", meta, meta.getName(), "name");
			result.add(msg);
		}
	}

	private void testValueType(final ValidationResult result, final PropertyMeta meta) {
		if (meta.getValueType() == null) {
			PropertyValidationMessage msg =
					new PropertyValidationMessage(Severity.ERROR, "is required", meta, meta.getName(), "valueType");
			result.add(msg);
		}
	}

	private void testUnit(final ValidationResult result, final PropertyMeta meta) {
		// Calling equals on the constant keeps a null value type from throwing; that meta gets
		// only the valueType error.
		if (ValueType.MEASURE.equals(meta.getValueType()) && meta.getUnit() == null) {
			PropertyValidationMessage msg =
					new PropertyValidationMessage(Severity.ERROR, "is required because value type is measure", meta, meta.getName(), "unit");
			result.add(msg);
		}
	}
	// </editor-fold>

}
