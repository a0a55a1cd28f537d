/*
 * Stand-in for Google Analytics v2's Transaction: an e-commerce hit with its items, built as the
 * app builds it; toString gives what the log shows of it.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Transaction {

	private final Builder builder;
	private final List<Item> items = new ArrayList<Item>();

	private Transaction(Builder builder) {
		this.builder = builder;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	@Override
	public String toString() {
		return builder.orderId + " " + builder.totalMicros + " micros " + builder.currencyCode
				+ " (" + builder.affiliation + ", tax " + builder.taxMicros + ", shipping "
				+ builder.shippingMicros + ") " + items;
	}

	public static class Builder {
		private final String orderId;
		private final long totalMicros;
		private String affiliation;
		private long taxMicros;
		private long shippingMicros;
		private String currencyCode;

		public Builder(String orderId, long totalMicros) {
			this.orderId = orderId;
			this.totalMicros = totalMicros;
		}

		public Builder setAffiliation(String affiliation) {
			this.affiliation = affiliation;
			return this;
		}

		public Builder setTotalTaxInMicros(long taxMicros) {
			this.taxMicros = taxMicros;
			return this;
		}

		public Builder setShippingCostInMicros(long shippingMicros) {
			this.shippingMicros = shippingMicros;
			return this;
		}

		public Builder setCurrencyCode(String currencyCode) {
			this.currencyCode = currencyCode;
			return this;
		}

		public Transaction build() {
			return new Transaction(this);
		}
	}

	public static class Item {
		private final Builder builder;

		private Item(Builder builder) {
			this.builder = builder;
		}

		@Override
		public String toString() {
			return builder.quantity + " x " + builder.sku + " (" + builder.name + ", "
					+ builder.category + ") at " + builder.priceMicros + " micros";
		}

		public static class Builder {
			private final String sku;
			private final String name;
			private final long priceMicros;
			private final long quantity;
			private String category;

			public Builder(String sku, String name, long priceMicros, long quantity) {
				this.sku = sku;
				this.name = name;
				this.priceMicros = priceMicros;
				this.quantity = quantity;
			}

			public Builder setProductCategory(String category) {
				this.category = category;
				return this;
			}

			public Item build() {
				return new Item(this);
			}
		}
	}
}
