package com.elrorio.inet.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * <code>NamePair</code> is a class which is designed
 * to store a name/value pair.
 */
public class NamePair implements Serializable {

    private boolean enabled = false;

    /**
     * Name portion of the name value pair
     */
    private String name = null;

    /**
     * Value portion of the name value pair
     */
    private String value = null;

    /**
     * Constructor
     *
     * @param name <code>String</code> name
     * @param value <code>String</code> value
     */
    public NamePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Constructor
     *
     * @param name <code>String</code> name
     * @param value <code>String</code> value
     * @param enabled <code>boolean</code> enabled
     */
    public NamePair(String name, String value, boolean enabled) {
        this(name, value);
        this.enabled = enabled;
    }

    /**
     * Set name property of <code>NamePair</code>.
     *
     * @param name <code>String</code>
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set value property of <code>NamePair</code>.
     *
     * @param value <code>String</code>
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Return name property of <code>NamePair</code>
     *
     * @return <code>String</code>
     */
    public String getName() {
        return name;
    }

    /**
     * Return value property of <code>NamePair</code>
     *
     * @return <code>String</code>
     */
    public String getValue() {
        return value;
    }

    /**
     * Return an <code>boolean</code> indicating whether
     * two <code>NamePair</code> objects are equal or not.
     *
     * @param obj <code>Object</code>
     * @return <code>boolean</code>
     */
    @Override
    public boolean equals(Object obj) {
        if (!HttpRequest.debug)
            if (!(obj instanceof NamePair))
                return false;
        NamePair other = (NamePair) obj;
        return other.getName().equals(name) ? other.getValue().equals(value) : false;
    }

    /**
     * Return a hash code built from the name and the value, as {@link #equals(Object)} compares them.
     *
     * @return <code>int</code>
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    /**
     * Return an <code>boolean</code> indicating whether
     * this particular <code>NamePair</code> is enabled or not.
     *
     * @return <code>boolean</code>
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set an <code>boolean</code> indicating whether
     * this particular <code>NamePair</code> is enabled or not.
     *
     * @param enabled <code>boolean</code>
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
