package usda.weru.modules.data.editors;

import java.beans.PropertyEditorSupport;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.measure.Measure;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;

import usda.weru.api.data.PropertyMeta;
import usda.weru.api.data.ValueType;

/**
 * This PropertyEditor is a minimal support class that pulls a Measure object out of the
 * DataModel.  Once retrieved it is then converted to the unit of the property meta
 * for display.
 */
public class MeasurePropertyEditor extends PropertyEditorSupport implements ExPropertyEditor {

	/**
	 * Holds the Environment for this property.
	 */
	private PropertyEnv c_env;

	/** Creates a new instance of MeasurePropertyEditor */
	public MeasurePropertyEditor() {

	}

	public MeasurePropertyEditor(Object source) {
		super(source);
	}

	// Public Overridden Methods
	// <editor-fold defaultstate="expanded" desc=" Public Overridden Methods ">
	@Override
	public String getAsText() {
		// The meta comes from the property environment, so attachEnv must have been called first.
		final PropertyMeta meta = this.getPropertyMeta();
		if (meta == null) {
			return "ERROR";
		}
		// This is checked only when assertions are enabled. Otherwise a non-measure meta goes on
		// to the cast below.
		assert ValueType.MEASURE.equals(meta.getValueType()) : meta.getName() +
				" is not a Measure";

		// Convert the Measure to the unit of the meta
		Measure m = (Measure) this.getValue();
		if (m != null) {
			// Shows the value in the meta's unit: a measure of 1 km with a meta unit of metres
			// displays as 1000.
			double d = m.doubleValue(meta.getUnit());

			// The meta format must be a DecimalFormat or this cast throws. Without a format, the
			// locale's number format is used.
			DecimalFormat format = (DecimalFormat) meta.getFormat();
			if (format != null) {
				return format.format(d);
			} else {
				return DecimalFormat.getNumberInstance().format(d);
			}
		}
		// A missing value displays as an empty string.
		return "";
	}

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		try {
			final PropertyMeta meta = this.getPropertyMeta();
			if (meta == null) {
				return;
			}
			assert ValueType.MEASURE.equals(meta.getValueType()) : meta.getName() +
					" is not a Measure";

			double d = Double.NaN;
			DecimalFormat format = (DecimalFormat) meta.getFormat();
			// Format parsing reads only the leading number, so "12abc" gives 12. Empty text throws
			// ParseException.
			if (format != null) {
				// Get a Number form the text
				d = format.parse(text).doubleValue();
			} else {
				// NumberFormatException is already an IllegalArgumentException, so it passes
				// through the catch unchanged.
				d = Double.parseDouble(text);
			}
			// The entered number is taken to be in the meta's unit.
			this.setValue(Measure.valueOf(d, meta.getUnit()));
		} catch (ParseException ex) {
			// Wrapped so that both parse paths report bad text as the IllegalArgumentException
			// this method declares.
			throw new IllegalArgumentException(ex);
		}
	}
	// </editor-fold>

	// Interface PropertyEditor
	// <editor-fold defaultstate="collapsed" desc=" Interface PropertyEditor ">
	@Override
	public void setSource(Object source) {
		super.setSource(source);
	}
	// </editor-fold>

	// Interface ExPropertyEditor
	// <editor-fold defaultstate="collapsed" desc=" Interface ExPropertyEditor">
	public void attachEnv(PropertyEnv env) {
		c_env = env;
	}
	// </editor-fold>

	// Class Private Methods
	// <editor-fold defaultstate="expanded" desc=" Class Private Methods ">
	private PropertyMeta getPropertyMeta() {
		// Reads the meta stored under "propertyMeta" on the feature descriptor. c_env stays null
		// until attachEnv runs.
		PropertyMeta meta = (PropertyMeta) c_env.getFeatureDescriptor().getValue("propertyMeta");
		return meta;
	}
	// </editor-fold>
}
