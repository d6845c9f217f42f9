/*
 * Static helpers that turn numbers into display strings with DecimalFormat. Each call first sets
 * comma grouping and period decimal separators on one shared DecimalFormatSymbols instance. That
 * instance is built for the default locale, so other symbols such as the minus sign still follow
 * the locale. Each call then formats with a new DecimalFormat built from a fixed pattern.
 */
package dk.norvofen.airlinemanager2.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ValueFormatter
{
    private static DecimalFormatSymbols customSymbols = new DecimalFormatSymbols();

    public static String formatBonusPointsValue(long value)
    {
        ValueFormatter.customSymbols.setGroupingSeparator(',');
        ValueFormatter.customSymbols.setDecimalSeparator('.');
        // "###.###" has no comma, so no grouping is applied and a long prints its plain digits:
        // 1234567 gives "1234567".
        return new DecimalFormat("###.###", ValueFormatter.customSymbols).format(value);
    }

    public static String formatBunkerFuelValue(long value, String unit)
    {
        ValueFormatter.customSymbols.setGroupingSeparator(',');
        ValueFormatter.customSymbols.setDecimalSeparator('.');
        // The unit text becomes part of the pattern, so pattern characters in it are
        // interpreted rather than printed. For example, 1234567 with "t" gives "1,234,567 t".
        return new DecimalFormat("###,### " + unit, ValueFormatter.customSymbols).format(value);
    }

    public static String formatFleetValue(double fleet)
    {
        ValueFormatter.customSymbols.setGroupingSeparator(',');
        ValueFormatter.customSymbols.setDecimalSeparator('.');
        // Up to two fraction digits are kept, rounded half-even, and trailing zeros are dropped:
        // 3.14159 gives "3.14".
        return new DecimalFormat("###.##", ValueFormatter.customSymbols).format(fleet);
    }

    public static String formatAccountShare(double share)
    {
        ValueFormatter.customSymbols.setGroupingSeparator(',');
        ValueFormatter.customSymbols.setDecimalSeparator('.');
        return new DecimalFormat("$ ###.##", ValueFormatter.customSymbols).format(share);
    }

    public static String formatReputation(double reputation)
    {
        ValueFormatter.customSymbols.setGroupingSeparator(',');
        ValueFormatter.customSymbols.setDecimalSeparator('.');
        // The % suffix multiplies the value by 100: 0.5 gives "50 %".
        return new DecimalFormat("##.## %", ValueFormatter.customSymbols).format(reputation);
    }

    public static String formatAccountValue(long account)
    {
        ValueFormatter.customSymbols.setGroupingSeparator(',');
        ValueFormatter.customSymbols.setDecimalSeparator('.');
        // The dollar sign is literal prefix text: 1234567 gives "$ 1,234,567".
        return new DecimalFormat("$ ###,###", ValueFormatter.customSymbols).format(account);
    }

}
