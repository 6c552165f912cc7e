/*
 * Builds the "Data" options page, which has one combo box for the profiles of UnitsMetaLayer and
 * one for those of LanguageMetaLayer. update builds the panel if it does not exist yet, then
 * refills each box from its layer and selects the active profile. Each new selection fires
 * PROP_CHANGED, so the options dialog asks isChanged and isValid again. applyChanges sets the
 * chosen profiles on the layers. cancel does nothing because nothing reaches the layers before
 * applyChanges.
 */
package usda.weru.modules.data.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

import usda.weru.modules.data.LanguageMetaLayer;
import usda.weru.modules.data.UnitsMetaLayer;
import usda.weru.spi.data.ProfileMetaProvider;

/**
 * The "Data" options page: chooses the active profile of the units and the language meta layers.
 */
public final class DataOptionsPanelController extends OptionsPanelController implements ActionListener {

    /**
     * Holds the listeners the options dialog adds through addPropertyChangeListener.
     */
    private final PropertyChangeSupport c_changes = new PropertyChangeSupport(this);

    /**
     * Created by getComponent; until then the combo boxes are null, so isValid, isChanged and
     * applyChanges rely on update or getComponent having run first.
     */
    private JPanel c_panel;
    private JComboBox c_units;
    private JComboBox c_language;

    public void update() {
        // Builds the combo boxes before select fills them; the lookup argument is not used.
        getComponent(null);
        select(c_units, UnitsMetaLayer.getDefault());
        select(c_language, LanguageMetaLayer.getDefault());
    }

    private void select(JComboBox combo, ProfileMetaProvider layer) {
        combo.setModel(new DefaultComboBoxModel(layer.getProfiles()));
        combo.setSelectedItem(layer.getProfile());
    }

    public void applyChanges() {
        // The casts hold because select fills each box with the profiles of its layer.
        UnitsMetaLayer.getDefault().setProfile((ProfileMetaProvider.Profile) c_units.getSelectedItem());
        LanguageMetaLayer.getDefault().setProfile((ProfileMetaProvider.Profile) c_language.getSelectedItem());
    }

    public void cancel() {
        // the layers keep their active profiles
    }

    public boolean isValid() {
        return isChosen(c_units) && isChosen(c_language);
    }

    /**
     * A layer without profiles has nothing to choose.
     */
    private boolean isChosen(JComboBox combo) {
        // For example, a layer with no profiles gives a count of 0 and a null selection, which
        // still counts as valid.
        return combo.getSelectedItem() != null || combo.getItemCount() == 0;
    }

    public boolean isChanged() {
        // The comparison is by reference, so a choice counts as changed unless it is the very
        // profile object the layer returns.
        return c_units.getSelectedItem() != UnitsMetaLayer.getDefault().getProfile()
                || c_language.getSelectedItem() != LanguageMetaLayer.getDefault().getProfile();
    }

    public JComponent getComponent(Lookup masterLookup) {
        if (c_panel == null) {
            c_units = new JComboBox();
            c_language = new JComboBox();
            c_units.addActionListener(this);
            c_language.addActionListener(this);

            // Two rows of label and box with 6-pixel gaps; the labels come from the bundle of
            // DataAdvancedOption.
            JPanel choices = new JPanel(new GridLayout(2, 2, 6, 6));
            choices.add(new JLabel(NbBundle.getMessage(DataAdvancedOption.class, "LBL_UnitsProfile")));
            choices.add(c_units);
            choices.add(new JLabel(NbBundle.getMessage(DataAdvancedOption.class, "LBL_LanguageProfile")));
            choices.add(c_language);
            c_panel = new JPanel(new BorderLayout());
            // Placing the grid at NORTH keeps it at its preferred height instead of stretching it.
            c_panel.add(choices, BorderLayout.NORTH);
        }
        return c_panel;
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    public void actionPerformed(ActionEvent e) {
        // a new choice; the dialog asks isChanged and isValid again
        c_changes.firePropertyChange(OptionsPanelController.PROP_CHANGED, null, null);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        c_changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        c_changes.removePropertyChangeListener(l);
    }
}
