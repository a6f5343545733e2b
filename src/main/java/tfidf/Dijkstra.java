package tfidf;

import java.util.Arrays;

public class Dijkstra {

	/**
	 * A shortest path from "from" to "to", both ends included, where A[i][j] > 0 is an edge of
	 * length A[i][j]. When "to" cannot be reached the path is the one element "from".
	 */
	static int[] findPath(double[][] A, int n, int from, int to) {
		double[] dist = new double[n];
		int[] prev = new int[n];
		boolean[] done = new boolean[n];
		Arrays.fill(dist, Double.MAX_VALUE);
		Arrays.fill(prev, -1);
		dist[from] = 0;
		for (int k = 0; k < n; k++) {
			// the nearest node not done yet
			int u = -1;
			for (int i = 0; i < n; i++)
				if (!done[i] && dist[i] < Double.MAX_VALUE && (u == -1 || dist[i] < dist[u]))
					u = i;
			if (u == -1 || u == to)
				break;
			done[u] = true;
			for (int v = 0; v < n; v++)
				if (A[u][v] > 0 && dist[u] + A[u][v] < dist[v]) {
					dist[v] = dist[u] + A[u][v];
					prev[v] = u;
				}
		}
		if (from == to || prev[to] == -1)
			return new int[] { from };
		int len = 1;
		for (int v = to; v != from; v = prev[v])
			len++;
		int[] path = new int[len];
		int v = to;
		for (int i = len - 1; i >= 0; i--) {
			path[i] = v;
			v = prev[v];
		}
		return path;
	}
}
