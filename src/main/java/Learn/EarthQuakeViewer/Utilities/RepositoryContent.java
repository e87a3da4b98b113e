/*
 * Keeps one shared instance of each repository in static fields. InitializeRepositories must run
 * with a context before the fields are used, since they are null until then; calling it again
 * replaces all of them.
 */
package Learn.EarthQuakeViewer.Utilities;

import Learn.EarthQuakeViewer.Repository.PlaceRepository;
import Learn.EarthQuakeViewer.Repository.QuakeRepository;
import Learn.EarthQuakeViewer.Repository.ShakeRepository;
import Learn.EarthQuakeViewer.Repository.ShakeSetRepository;

import android.content.Context;

public class RepositoryContent {

	public static PlaceRepository PlaceRepository;
	public static ShakeRepository ShakeRepository;
	public static ShakeSetRepository ShakeSetRepository;
	public static QuakeRepository QuakeRepository;
	
	public static void InitializeRepositories(Context context)
	{
		PlaceRepository = new PlaceRepository(context);
		ShakeRepository = new ShakeRepository(context);
		ShakeSetRepository = new ShakeSetRepository(context);
		QuakeRepository = new QuakeRepository(context);
	}
}
