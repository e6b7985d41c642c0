/*
 * Holds one field's declaration as parsed from a credential set, with plain getters and setters
 * and no checks.
 */
package com.lanvebex.plmsecssobase;

/**
 * The description of a credential field, as an application's .credentialSet declares it.
 */
public class SSOCredentialDescriptor
{
    private String  _name;
    private String  _type;
    /**
     * The declared rule as text, e.g. "len>8" from an attribute written as len&gt;8.
     */
    private String  _validator;
    /**
     * Starts false, as Java boolean fields do, until a setter changes it.
     */
    private boolean _passwordState;
    private boolean _hiddenState;
    /**
     * The field's declared default, e.g. "changeit" for the Mail password.
     */
    private String  _defaultValue;

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getType()
    {
        return _type;
    }

    public void setType(String type)
    {
        _type = type;
    }

    public String getValidator()
    {
        return _validator;
    }

    public void setValidator(String validator)
    {
        _validator = validator;
    }

    public boolean getPasswordState()
    {
        return _passwordState;
    }

    public void setPasswordState(boolean passwordState)
    {
        _passwordState = passwordState;
    }

    public boolean getHiddenState()
    {
        return _hiddenState;
    }

    public void setHiddenState(boolean hiddenState)
    {
        _hiddenState = hiddenState;
    }

    public String getDefaultValue()
    {
        return _defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        _defaultValue = defaultValue;
    }
}
