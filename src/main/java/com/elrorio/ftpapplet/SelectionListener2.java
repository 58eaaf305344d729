/*
 * Item listener that calls OptionsPanel.updateState for its owning panel whenever a component it
 * is attached to changes selection state.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionListener2 implements ItemListener
  {
    public void itemStateChanged(ItemEvent evt)
    {
      OptionsPanel.updateState(owner);
    }

    //  Class attributes
    final OptionsPanel owner;

    SelectionListener2(OptionsPanel owner)
    {
      this.owner = owner;
    }
  }
