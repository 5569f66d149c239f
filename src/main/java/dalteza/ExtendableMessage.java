/*
 * Keeps message fields that aren't otherwise recognized as raw bytes grouped by field number, and
 * writes them back out, so they survive a parse-then-serialize round trip. The caller reads a tag
 * first and then calls parseExtensionField. writeTo and getSerializedSize cover only these stored
 * fields, and clone carries them into the copy.
 */
package dalteza;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import java.io.IOException;

public abstract class ExtendableMessage<M extends ExtendableMessage<M>> extends Message2 {

	public FieldArray extensions;

	public final boolean parseExtensionField(CodedInputByteBufferNano input, int tag) throws IOException {
		// The tag is already read, so this position marks the start of the field's value bytes.
		int startPos = input.getPosition();
		// When skipField returns false, nothing is stored and the caller is told the field wasn't
		// taken.
		if (!input.skipField(tag)) {
			return false;
		}
		// Tag 26, for example, gives field 3.
		int fieldNumber = tag >>> 3;
		UnknownFieldData unknownField = new UnknownFieldData(tag, input.getData(startPos, input.getPosition() - startPos));
		FieldData extension = null;
		if (extensions == null) {
			extensions = new FieldArray();
		} else {
			extension = extensions.get(fieldNumber);
		}
		// Repeats of one field number are collected in the same FieldData.
		if (extension == null) {
			extension = new FieldData();
			extensions.put(fieldNumber, extension);
		}
		extension.addUnknownField(unknownField);
		return true;
	}

	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (extensions == null) {
			return;
		}
		for (int i = 0; i < extensions.size(); ++i) {
			FieldData extension = extensions.dataAt(i);
			extension.writeTo(output);
		}
	}

	@Override
	public int getSerializedSize() {
		int size = 0;
		if (extensions == null) {
			return size;
		}
		for (int i = 0; i < extensions.size(); ++i) {
			FieldData extension = extensions.dataAt(i);
			size += extension.computeSerializedSize();
		}
		return size;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The base copy comes from Message2's copyMessage; LockHolder.cloneFields then fills in
		// the extension data.
		ExtendableMessage cloned = (ExtendableMessage) super.copyMessage();
		LockHolder.cloneFields(this, cloned);
		return cloned;
	}

	@Override
	public final Message2 copyMessage() throws CloneNotSupportedException {
		return (ExtendableMessage) clone();
	}

}
