/*
 * Parses an SSOCredentialSet XML tree into SSOCredentialDescriptor objects keyed by their name
 * attribute. Loading walks every node recursively and adds a descriptor for each
 * SSOCredentialDescriptor element wherever it sits, and descriptors from several loads on one
 * instance accumulate in the same map.
 */
package com.lanvebex.plmsecssoserver.plmsecssosrvimpl;

import com.lanvebex.catjsystem.CATXMLNode;
import com.lanvebex.plmsecssobase.SSOCredential;
import com.lanvebex.plmsecssobase.SSOCredentialDescriptor;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class SSOCredentialSetParser {
	public static final String CREDENTIAL_SET = "SSOCredentialSet";

	public static final String CREDENTIAL_DESCRIPTOR = "SSOCredentialDescriptor";

	public static final String APPLICATION_TYPE = "applicationType";

	public static final String TYPE = "type";

	public static final String NAME = "name";

	public static final String HIDDEN = "hidden";

	public static final String VALIDATOR = "validator";

	public static final String PASSWORD = "password";

	public static final String DEFAULT_VALUE = "defaultValue";

	private SSOCredential _currentCredential = null;

	private String _currentApplicationType = null;

	/**
	 * Keyed by descriptor name; a repeated name replaces the earlier descriptor.
	 */
	private Hashtable _descriptors = new Hashtable();

	public SSOCredentialSetParser() {
	}

	public void loadCredentialDescriptorFromXMLString(String credSetXMLString) {
		loadCredentials(new StringReader(credSetXMLString));
	}

	/**
	 * Errors opening or parsing the file are printed and swallowed, leaving whatever descriptors
	 * were loaded before.
	 */
	public void loadCredentials(File credFile) {
		try {
			loadCredentials(new FileReader(credFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadCredentials(Reader reader) {
		try {
			// The finally block closes the reader even when parsing throws, and the exception then
			// reaches the caller.
			CATXMLNode node = CATXMLNode.createNode(reader);
			getChildForNode(node);
		} finally {
			try
			{
				reader.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for a name that no loaded descriptor carries.
	 */
	public SSOCredentialDescriptor getDescriptor(String name) {
		return (SSOCredentialDescriptor) _descriptors.get(name);
	}

	public SSOCredentialDescriptor[] getAllDescriptors() {
		SSOCredentialDescriptor result[] = new SSOCredentialDescriptor[_descriptors
				.size()];
		int i = 0;
		// Hashtable key order is unspecified, so the array order need not match the file order.
		for (Enumeration e = _descriptors.keys(); e.hasMoreElements();) {
			result[i] = (SSOCredentialDescriptor) _descriptors.get(e
					.nextElement());
			i++;
		}

		return result;
	}

	private void getChildForNode(CATXMLNode node) {
		String tag = node.getTag();
		if (tag.equals(CREDENTIAL_SET)) {
			_currentApplicationType = node.getAttr(APPLICATION_TYPE, "");
		} else if (tag.equals(CREDENTIAL_DESCRIPTOR)) {
			SSOCredentialDescriptor descriptor = new SSOCredentialDescriptor();
			String name = node.getAttr(NAME, "");
			descriptor.setName(name);
			descriptor.setType(node.getAttr(TYPE, ""));
			// The validator is set only when the attribute is present; otherwise the descriptor
			// keeps its own default.
			String validator = node.getAttr(VALIDATOR, null);
			if (validator != null)
				descriptor.setValidator(validator);
			// Only the exact string "true" sets the password and hidden flags; any other value,
			// including "TRUE", clears them.
			if (node.getAttr(PASSWORD, "false").equals("true"))
				descriptor.setPasswordState(true);
			else
				descriptor.setPasswordState(false);
			if (node.getAttr(HIDDEN, "false").equals("true"))
				descriptor.setHiddenState(true);
			else
				descriptor.setHiddenState(false);
			// A missing defaultValue becomes an empty string.
			descriptor.setDefaultValue(node.getAttr(DEFAULT_VALUE, ""));
			_descriptors.put(name, descriptor);
		}
		// The recursion visits every element, so descriptors nested at any depth are found.
		for (Enumeration e = node.getChildren(); e.hasMoreElements();)
			getChildForNode((CATXMLNode) e.nextElement());
	}
}
