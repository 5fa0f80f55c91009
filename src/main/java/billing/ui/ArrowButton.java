/*
 * Arrow button of the paged settings: the game's PointerIcon, pointing right when facingRight is
 * set and left otherwise.
 */
package billing.ui;

import app.mine.PointerIcon;

public class ArrowButton extends PointerIcon
{
  public ArrowButton(boolean facingRight)
  {
    super(facingRight);
  }
}
