/*
 * Adds a data entry to the platform's advanced options dialog, with its display name and tooltip
 * taken from this package's resource bundle and its panel controller from create.
 */
package usda.weru.modules.data.ui;

import org.netbeans.spi.options.AdvancedOption;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.NbBundle;

public final class DataAdvancedOption extends AdvancedOption {
    public String getDisplayName() {
        // The key must exist in this package's bundle, or NbBundle throws
        // MissingResourceException.
        return NbBundle.getMessage(DataAdvancedOption.class, "AdvancedOption_DisplayName_Data");
    }

    public String getTooltip() {
        return NbBundle.getMessage(DataAdvancedOption.class, "AdvancedOption_Tooltip_Data");
    }

    public OptionsPanelController create() {
        return new DataOptionsPanelController();
    }
}
