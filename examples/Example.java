/*
 * Builds an Order whose fields start with set values and writes it as JSON text indented two
 * spaces a level. It prints that text, parses it back into a new Order and prints the fields that
 * were read.
 */
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tr.com.torvato.json.Json;
import tr.com.torvato.json.type.Token;

/**
 * Writes an order as indented JSON and reads it back.
 */
public class Example {

	static class Order {
		private String customer = "Ayşe";
		private int quantity = 3;
		private BigDecimal price = new BigDecimal("9.90");
		private List<String> items = new ArrayList<>(Arrays.asList("pen", "ink"));
	}

	public static void main(String[] args) {
		Json json = new Json();
		String text = json.toJson(new Order(), 2);
		System.out.println(text);

		// The empty braces make an anonymous subclass, so Token's protected constructor takes
		// Order from its generic superclass.
		Order order = json.fromJson(text, new Token<Order>() {});
		System.out.println(order.customer + " buys " + order.quantity + " x " + order.items + " at " + order.price);
	}
}
