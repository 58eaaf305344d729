/*
 * Mutable holder for the fields parsed from one listing entry: a required name, plus optional
 * size, created and modified dates, type, link target, permissions, owner, group, raw time text
 * and a map of string attributes. Only the name is set at construction, and every other field
 * stays null until its setter runs, so readers such as ListingParser check for null first.
 * Permissions are copied on both set and get. getAttributes returns a copy of the map, so changing
 * a returned object does not alter the entry.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Preconditions;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class ParsedEntry
{
  private String name;
  private Long size;
  private Date created;
  private Date modified;
  private EntryType type;
  private String linkTarget;
  private Permissions permissions;
  private String owner;
  private String group;
  private String timeText;
  private Map attributes;

  public ParsedEntry(String name)
  {
    // The name is checked against null before it is stored, so every ParsedEntry has a name and
    // getName never returns null.
    Preconditions.checkNotNull((Object) name);
    this.name         = name;
    // A HashMap, so attribute names and values may be null, and setting an existing name replaces
    // its value.
    attributes        = new HashMap();
  }

  public String getName()
  {
    return name;
  }

  public Long getSize()
  {
    return size;
  }

  public void setSize(Long size)
  {
    this.size = size;
  }

  public Date getCreated()
  {
    return created;
  }

  public void setCreated(Date created)
  {
    this.created = created;
  }

  public Date getModified()
  {
    return modified;
  }

  public void setModified(Date modified)
  {
    this.modified = modified;
  }

  public EntryType getType()
  {
    return type;
  }

  public void setType(EntryType type)
  {
    this.type = type;
  }

  public String getLinkTarget()
  {
    return linkTarget;
  }

  public void setLinkTarget(String target)
  {
    linkTarget = target;
  }

  public Permissions getPermissions()
  {
    // Returns a fresh copy each call, so changing the result has no effect on this entry.
    return permissions != null ? new Permissions(permissions) : null;
  }

  public void setPermissions(Permissions permissions)
  {
    // Copies the argument, so the caller can keep changing its own object without affecting this
    // entry.
    this.permissions = permissions != null ? new Permissions(permissions) : null;
  }

  public String getOwner()
  {
    return owner;
  }

  public void setOwner(String owner)
  {
    this.owner = owner;
  }

  public String getGroup()
  {
    return group;
  }

  public void setGroup(String group)
  {
    this.group = group;
  }

  public String getTimeText()
  {
    return timeText;
  }

  public void setTimeText(String text)
  {
    timeText = text;
  }

  public String getAttribute(String name)
  {
    // Returns null for a name that was never set. The cast holds because setAttribute stores only
    // Strings.
    return (String) attributes.get(name);
  }

  public void setAttribute(String name, String value)
  {
    attributes.put(name, value);
  }

  public Map getAttributes()
  {
    // A shallow copy of the map. Adding to or removing from it does not change this entry's
    // attributes.
    return new HashMap(attributes);
  }
}
