/*
 * Fragment that lists `HomeViewModel` items in a vertical list with dividers. The ViewModel comes
 * from the activity, so other fragments in the same activity get the same instance. The binding is
 * nullable and every access uses safe calls, so updates with no view do nothing. Each emission
 * rebuilds a `HomeAdapter` from the full list.
 */
package tj.yoqubjon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.FragmentHomeBinding
import app.home.HomeViewModel
import app.ui.HomeAdapter
import app.ui.RecyclerItem

class HomeFragment : Fragment() {
    private var binding: FragmentHomeBinding? = null
    val viewModel: HomeViewModel by activityViewModels()

    private fun updateList(items: List<RecyclerItem>) {
        // Runs only while the view lifecycle is active, so the fragment is attached and
        // `requireContext` returns a context.
        binding?.recyclerView?.adapter = HomeAdapter(items, requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        binding?.recyclerView?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }
        // Observation is tied to the view lifecycle, so it stops on `onDestroyView` and resumes
        // with a new view.
        viewModel.getItems().observe(viewLifecycleOwner, ::updateList)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment stops referencing the destroyed view.
        binding = null
    }
}
