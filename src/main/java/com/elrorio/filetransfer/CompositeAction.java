package com.elrorio.filetransfer;

import com.elrorio.util.Checks;

import java.util.Arrays;

/**
 * An action that executes several actions.
 * <p/>
 * <p/>
 */
public class CompositeAction implements TransferAction {

  private final TransferAction[] actions;

  /**
   * Creates a new <code>CompositeAction</code> that executes given transfer
   * actions.
   *
   * @param actions actions to execute
   */
  public CompositeAction(TransferAction... actions) {
    Checks.notNull(actions);

    this.actions = actions;
  }

  @Override
  public void applyTo(FileTransfer transfer) throws FileTransferException {
    for (TransferAction action : actions) {
      action.applyTo(transfer);
    }
  }

  @Override
  public String toString() {
    return prefix + Arrays.toString(actions) + '}';
  }

  // Strings are stored XOR-masked and unmasked when the class loads
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 115;
          break;
        case 1:
          mask = 21;
          break;
        case 2:
          mask = 94;
          break;
        case 3:
          mask = 103;
          break;
        default:
          mask = 73;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  private static final String prefix = decode("");
}
