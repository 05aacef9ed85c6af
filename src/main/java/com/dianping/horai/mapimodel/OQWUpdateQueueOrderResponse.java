/*
 * Wraps the result of a queue order update: the inherited status code and error description, plus
 * a nested OQWUpdateOrderResult. The archive decoder dispatches each member hash to the matching
 * field and delegates the nested result to its DECODER. writeToParcel emits tag-value pairs ended
 * by -1, and the private constructor reads them back in whatever order they appear. toDPObject
 * nests the result's own DPObject, and toJson serializes the same fields through Gson.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.horai.base.mapimodel.SingleClassLoader;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWUpdateQueueOrderResponse extends OQWResponse {
	@SerializedName("updateOrderResult")
	public OQWUpdateOrderResult updateOrderResult;
	public static final DecodingFactory<OQWUpdateQueueOrderResponse> DECODER = new DecodingFactory<OQWUpdateQueueOrderResponse>() {
		@Override
		public OQWUpdateQueueOrderResponse[] createArray(int size) {
			return new OQWUpdateQueueOrderResponse[size];
		}

		@Override
		public OQWUpdateQueueOrderResponse createInstance(int token) {
			// The factory matches a single class token and returns null for every other token.
			if (token == 60593) {
				return new OQWUpdateQueueOrderResponse();
			}
			return null;
		}
	};

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int token = decoder.readMemberHash16();
			// Zero or a negative hash means the member list is finished. Unknown hashes are
			// skipped with skipAnyObject, so the stream can hold members this class does not
			// declare.
			if (token <= 0) {
				return;
			}
			switch (token) {
			case 0x8d:
				statusCode = decoder.readInt();
				break;
			case 0x951c:
				// The nested member is parsed by OQWUpdateOrderResult's own factory.
				updateOrderResult = decoder.readObject(OQWUpdateOrderResult.DECODER);
				break;
			case 0xb1a0:
				errorDescription = decoder.readString();
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The status code, error text and nested result are written in this order, but the reader
		// dispatches on each tag, so reordering these pairs keeps the round trip intact as long as
		// each value directly follows its tag.
		out.writeInt(0x8d);
		out.writeInt(statusCode);
		out.writeInt(0xb1a0);
		out.writeString(errorDescription);
		out.writeInt(0x951c);
		out.writeParcelable(updateOrderResult, flags);
		// -1 marks the end of the fields
		out.writeInt(-1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<OQWUpdateQueueOrderResponse> CREATOR = new Parcelable.Creator<OQWUpdateQueueOrderResponse>() {
		@Override
		public OQWUpdateQueueOrderResponse createFromParcel(Parcel source) {
			return new OQWUpdateQueueOrderResponse(source);
		}

		@Override
		public OQWUpdateQueueOrderResponse[] newArray(int size) {
			return new OQWUpdateQueueOrderResponse[size];
		}
	};

	public OQWUpdateQueueOrderResponse() {
	}

	private OQWUpdateQueueOrderResponse(Parcel in) {
		while (true) {
			int token = in.readInt();
			switch (token) {
			case -1:
				return;
			case 0x8d:
				statusCode = in.readInt();
				break;
			case 0x951c:
				// readParcelable needs a class loader that can find OQWUpdateOrderResult;
				// SingleClassLoader is built around that class.
				updateOrderResult = (OQWUpdateOrderResult) in.readParcelable(new SingleClassLoader(OQWUpdateOrderResult.class));
				break;
			case 0xb1a0:
				errorDescription = in.readString();
				break;
			}
		}
	}

	public static DPObject[] toDPObjectArray(OQWUpdateQueueOrderResponse[] array) {
		DPObject[] dpos = null;
		// Returns null for null or empty input. Otherwise it returns an array of equal length with
		// null entries left null.
		if (array != null && array.length > 0) {
			dpos = new DPObject[array.length];
			int i = 0;
			for (int length = array.length; i < length; i++) {
				if (array[i] != null) {
					dpos[i] = array[i].toDPObject();
				} else {
					dpos[i] = null;
				}
			}
		}
		return dpos;
	}

	@Override
	public DPObject toDPObject() {
		// Capitalized keys are used here, in contrast to the camel-case names Gson takes from
		// @SerializedName.
		return new DPObject("OQWUpdateQueueOrderResponse")
				.edit()
				.putInt("StatusCode", statusCode)
				.putString("ErrorDescription", errorDescription)
				.putObject("UpdateOrderResult", updateOrderResult == null ? null : updateOrderResult.toDPObject())
				.generate();
	}

	@Override
	public String toJson(){
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}

}
