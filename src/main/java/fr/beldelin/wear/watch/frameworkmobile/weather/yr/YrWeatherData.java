/*
 * Holds one weather reading as public fields that the parser fills directly, and maps its numeric
 * condition code to display text or to an icon id. Both fields start at sentinel values, and a
 * reading counts as valid only once the parser has replaced both. The two mapping methods share
 * the same day/night reduction of the code.
 */
package fr.beldelin.wear.watch.frameworkmobile.weather.yr;

@SuppressWarnings("StringConcatenationMissingWhitespace")
public class YrWeatherData
{
    public static final int INVALID_CONDITION = -1;
    /**
     * Sentinel that no parsed value is expected to equal. isValid compares against it exactly.
     */
    public static final float INVALID_TEMPERATURE = -1000.F;

    public int conditionCode = INVALID_CONDITION;
    public float temperature = INVALID_TEMPERATURE;
    /**
     * Left false unless the parsed unit attribute is exactly "celsius".
     */
    public boolean celsius = false;

    public boolean isValid() {
        // Both fields must have left their sentinels. A temperature with no condition code, or the
        // reverse, still counts as invalid.
        return this.temperature != INVALID_TEMPERATURE && this.conditionCode != INVALID_CONDITION;
    }

    public String getConditionText()
    {
        // This rewrites the field itself, so the reduced value persists for later calls. For
        // example, 101 becomes 1 and maps to "Sun". The subtraction happens once only: 205 becomes
        // 105, which matches no case.
        if (conditionCode > 100) // Day/Night - Prevents switch-case repetition
            conditionCode -= 100;
        switch (conditionCode)
        {
            case 1:
            case 16:
                return "Sun";
            case 2:
            case 17:
                return "Light Cloud";
            case 3:
                return "Partly Cloudy";
            case 4:
                return "Cloudy";
            case 5:
                return "Light Rain/Sun";
            case 6:
                return "Light Rain/Thunder/Sun";
            case 7:
                return "Sleet and Sun";
            case 8:
                return "Snow and Sun";
            case 9:
                return "Light Rain";
            case 10:
                return "Rain";
            case 11:
                return "Rain and Thunder";
            case 12:
                return "Sleet";
            case 13:
                return "Snow";
            case 14:
                return "Snow and Thunder";
            case 15:
                return "Foggy";
            case 18:
                return "Light Rain and Sun";
            case 19:
                return "Snow and Sun";
            case 20:
                return "Sleet/Sun/Thunder";
            case 21:
                return "Snow/Sun/Thunder";
            case 22:
                return "Light Rain and Thunder";
            case 23:
                return "Sleet and Thunder";
            case 24:
                return "DrizzleThunderSun";
            case 25:
                return "RainThunderSun";
            case 26:
                return "LightSleetThunderSun";
            case 27:
                return "HeavySleetThunderSun";
            case 28:
                return "LightSnowThunderSun";
            case 29:
                return "HeavySnowThunderSun";
            case 30:
                return "DrizzleThunder";
            case 31:
                return "LightSleetThunder";
            case 32:
                return "HeavySleetThunder";
            case 33:
                return "LightSnowThunder";
            case 34:
                return "HeavySnowThunder";
            case 40:
                return "DrizzleSun";
            case 41:
                return "RainSun";
            case 42:
                return "LightSleetSun";
            case 43:
                return "HeavySleetSun";
            case 44:
                return "LightSnowSun";
            case 45:
                return "HeavysnowSun";
            case 46:
                return "Drizzle";
            case 47:
                return "LightSleet";
            case 48:
                return "HeavySleet";
            case 49:
                return "LightSnow";
            case 50:
                return "HeavySnow";
        }
        // Reached for any code not listed, including INVALID_CONDITION and codes in the gaps, such
        // as 35 to 39.
        return "NaN";
    }

    /**
     * Maps the Yr {@link #conditionCode conditionCode} to an OpenWeatherMap-style condition id to use the same icon set.
     *
     * @return The condition id matching {@link #conditionCode}.
     */
    public int getConditionId()
    {
        // Same in-place reduction as getConditionText, so calling either method first leaves the
        // field reduced for the other.
        if (conditionCode > 100) // Day/Night - Prevents switch-case repetition
            conditionCode -= 100;
        switch (conditionCode)
        {
            case 1:
            case 16:
                return 800;
            case 2:
            case 17:
                return 802;
            case 3:
                return 801;
            case 4:
            case 46:
                return 803;
            case 6:
			case 18:
			case 40:
			case 41:
                return 500;
            case 5:
            case 9:
            case 22:
                return 502;
            case 10:
                return 502;
            case 7:
            case 12:
                return 611;
            case 8:
            case 13:
			case 19:
            case 33:
			case 42:
			case 44:
			case 47:
            case 49:
                return 600;
            case 11:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
                return 200;
            case 14:
			case 20:
			case 21:
			case 23:
            case 34:
			case 43:
			case 45:
			case 48:
            case 50:
                return 600;
            case 15:
                return 700;
        }
        // Unlisted codes, INVALID_CONDITION among them, fall back to the same id as codes 1 and
        // 16. A reading that was never parsed therefore maps to that icon rather than to an error
        // value.
        return 800;
    }
}
