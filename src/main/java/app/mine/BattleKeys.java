/*
 * Constant key tables. unlockKeys is techKeys followed by donationKeys, and iconKeys pairs with
 * techKeys by index, so the guard key at index 3 uses "gd2". Changing one table means changing the
 * others to keep these pairings.
 */
package app.mine;

public final class BattleKeys
{
  public static final String[] donationKeys = {
      "battle_of_285_donation_low",
      "battle_of_285_donation_middle",
      "battle_of_285_donation_high" };
  public static final String[] unlockKeys = {
      "battle_of_285_2_tech_num_2",
      "battle_of_285_2_tech_num_3",
      "battle_of_285_2_tech_num_n",
      "battle_of_285_2_guard_num_n",
      "battle_of_285_2_ant_health",
      "battle_of_285_donation_low",
      "battle_of_285_donation_middle",
      "battle_of_285_donation_high" };
  public static final String[] techKeys = {
      "battle_of_285_2_tech_num_2",
      "battle_of_285_2_tech_num_3",
      "battle_of_285_2_tech_num_n",
      "battle_of_285_2_guard_num_n",
      "battle_of_285_2_ant_health" };
  public static final String[] iconKeys = {
      "spa2", "spa2", "spa2", "gd2", "ath2ava" };
}
