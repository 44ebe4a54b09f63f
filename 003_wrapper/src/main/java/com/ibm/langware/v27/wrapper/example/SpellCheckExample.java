package com.ibm.langware.v27.wrapper.example;

import java.util.Vector;

import com.ibm.langware.v27.wrapper.JlwException;
import com.ibm.langware.v27.wrapper.JlwLexi;
import com.ibm.langware.v27.wrapper.JlwText;
import com.ibm.langware.v27.wrapper.JlwWord;
import com.ibm.langware.v27.wrapper.RMIClient;

/**
 * Against a running RMIServer: has it load the native library, opens a dictionary and prints each
 * misspelled word of a text with its offset and suggestions.
 * Arguments: library path, dictionary file, text.
 */
public class SpellCheckExample {

	public static void main(String[] args) throws Exception {
		if (RMIClient.getInstance() == null) {
			System.out.println("No spell check server on port 7777");
			return;
		}
		RMIClient.getInstance().rmi_JlwJNI(args[0]);
		JlwLexi lexi = new JlwLexi();
		if (!lexi.open(args[1], (short) 13488)) {
			System.out.println(new JlwException(lexi.getPICB()).getMessage());
			return;
		}
		Vector misspelled = new JlwText(lexi, args[2]).doSpellVerify();
		for (Object o : misspelled) {
			JlwWord word = (JlwWord) o;
			StringBuilder line = new StringBuilder(word.asString() + " @" + word.getOffset() + ":");
			for (Object s : new JlwWord(lexi, word.asString()).doSpellAid()) {
				line.append(' ').append(((JlwWord) s).asString());
			}
			System.out.println(line);
		}
		lexi.closeAll();
	}
}
