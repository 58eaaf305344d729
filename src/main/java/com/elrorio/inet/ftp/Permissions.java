/*
 * Ten boolean permission bits: read, write and execute for the owner, the group and others, plus a
 * sticky flag. The no-argument constructor leaves every bit false. The copy constructor duplicates
 * all ten bits, which is how ParsedEntry hands out independent copies. Each bit has a plain getter
 * and setter with no checks or derived state, so any combination can be stored, for example write
 * without read.
 */
package com.elrorio.inet.ftp;

public final class Permissions
{
  private boolean ownerRead;
  private boolean ownerWrite;
  private boolean ownerExecute;
  private boolean groupRead;
  private boolean groupWrite;
  private boolean groupExecute;
  private boolean otherRead;
  private boolean otherWrite;
  private boolean otherExecute;
  private boolean sticky;

  public Permissions() {}

  /**
   * copy must not be null, or the first field read throws NullPointerException. All ten fields are
   * copied one by one, so a field added to this class must also be added here, or copies will
   * silently drop it.
   */
  public Permissions(Permissions copy)
  {
    this.ownerRead    = copy.ownerRead;
    this.ownerWrite   = copy.ownerWrite;
    this.ownerExecute = copy.ownerExecute;
    this.groupRead    = copy.groupRead;
    this.groupWrite   = copy.groupWrite;
    this.groupExecute = copy.groupExecute;
    this.otherRead    = copy.otherRead;
    this.otherWrite   = copy.otherWrite;
    this.otherExecute = copy.otherExecute;
    this.sticky       = copy.sticky;
  }

  public boolean isOwnerRead()
  {
    return ownerRead;
  }

  public void setOwnerRead(boolean ownerRead)
  {
    this.ownerRead = ownerRead;
  }

  public boolean isOwnerWrite()
  {
    return ownerWrite;
  }

  public void setOwnerWrite(boolean ownerWrite)
  {
    this.ownerWrite = ownerWrite;
  }

  public boolean isOwnerExecute()
  {
    return ownerExecute;
  }

  public void setOwnerExecute(boolean ownerExecute)
  {
    this.ownerExecute = ownerExecute;
  }

  public boolean isGroupRead()
  {
    return groupRead;
  }

  public void setGroupRead(boolean groupRead)
  {
    this.groupRead = groupRead;
  }

  public boolean isGroupWrite()
  {
    return groupWrite;
  }

  public void setGroupWrite(boolean groupWrite)
  {
    this.groupWrite = groupWrite;
  }

  public boolean isGroupExecute()
  {
    return groupExecute;
  }

  public void setGroupExecute(boolean groupExecute)
  {
    this.groupExecute = groupExecute;
  }

  public boolean isOtherRead()
  {
    return otherRead;
  }

  public void setOtherRead(boolean otherRead)
  {
    this.otherRead = otherRead;
  }

  public boolean isOtherWrite()
  {
    return otherWrite;
  }

  public void setOtherWrite(boolean otherWrite)
  {
    this.otherWrite = otherWrite;
  }

  public boolean isOtherExecute()
  {
    return otherExecute;
  }

  public void setOtherExecute(boolean otherExecute)
  {
    this.otherExecute = otherExecute;
  }

  public boolean isSticky()
  {
    return sticky;
  }

  public void setSticky(boolean sticky)
  {
    this.sticky = sticky;
  }
}
