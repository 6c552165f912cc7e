package usda.weru.modules.data;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;
import javax.measure.unit.UnitFormat;

/**
 * Registers special units used by the data engine that the units library
 * does not provide.
 * The units are declared as alternate values and are accessed using the
 * <code>Unit.valueOf</code> method.
 */
public class CustomUnits {

    /**
     * Set only after every alias is registered, so a later call does nothing; synchronized keeps
     * two threads from both passing the check.
     */
    private static boolean init;

    /**
     * Initialize this class once per application execution.
     */
    public static synchronized void initilize () {
        if (init)
            return;

        // Dimensionless alternates of ONE; aliasing them below lets Unit.valueOf parse these
        // labels from meta files.
        Unit number = Unit.ONE.alternate("#");
        Unit plant = Unit.ONE.alternate("plant");
        Unit shoot = Unit.ONE.alternate("shoot");

        UnitFormat.getInstance().alias(Unit.ONE, "unitless");
        UnitFormat.getInstance().alias(Unit.ONE,"ratio");
        
        UnitFormat.getInstance().alias(SI.CELSIUS, "C");
        UnitFormat.getInstance().alias(NonSI.FAHRENHEIT, "F");
        UnitFormat.getInstance().alias(number, "#");
        UnitFormat.getInstance().alias(plant, "plant");
        UnitFormat.getInstance().alias(shoot, "shoot");

        init = true;
    }
}
