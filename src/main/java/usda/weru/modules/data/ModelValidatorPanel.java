package usda.weru.modules.data;

import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.util.DefaultValidationResultModel;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.openide.util.NbBundle;

/**
 * This is just a simple panel to be used when error messages are presented to
 * the user.  Also this class is used as the base UI panel to validate a model.
 *
 * @see usda.weru.modules.data.ModelValidator
 * @see com.jgoodies.validation.ValidationResult
 */
public class ModelValidatorPanel extends JPanel {

	private ValidationResultModel c_model;
	
	/** Creates a new instance of ModelValidatorPanel */
	public ModelValidatorPanel() {
		this.initComponents();
		// The model is created after the components. The no-argument constructor leaves the
		// messages area empty and the model without a result.
		c_model = new DefaultValidationResultModel();
	}
	
	/**
	 * Creates a new instance of ModelValidatorPanel with the given 
	 * ValidationResult to display.
	 */
	public ModelValidatorPanel(ValidationResult result) {
		// Runs initComponents and creates the model first. Both g_messages and c_model must exist
		// before the report list is attached.
		this();
		
		// Once initialized we need to add the report list 
		g_messages.add(ValidationResultViewFactory.createReportList(c_model));
		
		// Now we can set the result to the internal model
		c_model.setResult(result);
	}

	// Name: initComponents
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
	private void initComponents() {//GEN-BEGIN:initComponents
		g_info = new JLabel();
		g_messages = new JPanel();

		g_info.setText(NbBundle.getMessage(ModelValidatorPanel.class, "ModelValidatorPanel.g_info.text")); // NOI18N

		// LINE_AXIS lets the single report list take the full width of the messages area.
		g_messages.setLayout(new BoxLayout(g_messages, BoxLayout.LINE_AXIS));

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The label keeps its own size, followed by a trailing gap of 71 that can grow. The
		// messages area starts 448 wide and stretches to any width.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addComponent(g_info)
				.addContainerGap(71, Short.MAX_VALUE))
			.addComponent(g_messages, GroupLayout.DEFAULT_SIZE, 448, Short.MAX_VALUE)
		);
		// The messages area sits below the label with a related gap. It starts 280 high and takes
		// any extra height.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addComponent(g_info)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(g_messages, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE))
		);
	}//GEN-END:initComponents
	// </editor-fold>

	
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JLabel g_info;
	private JPanel g_messages;
	// End of variables declaration//GEN-END:variables

}
