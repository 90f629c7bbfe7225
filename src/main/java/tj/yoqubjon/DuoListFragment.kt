/*
 * Fragment that shows `DuoViewModel`'s items as a vertical list with dividers. The binding exists
 * from `onCreateView` until `onDestroyView`. Items are observed with `viewLifecycleOwner`, so
 * `submitList` runs only while the binding is set. Each emission replaces the adapter with a new
 * `DuoAdapter` built from the whole list.
 */
package tj.yoqubjon

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.FragmentDuoListBinding
import app.home.DuoAdapter
import app.ui.DuoViewModel
import app.ui.ViewItem

class DuoListFragment : Fragment() {
    private var _binding: FragmentDuoListBinding? = null
    /**
     * Throws if read before `onCreateView` or after `onDestroyView`.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to this fragment, so the ViewModel is not shared with the activity or other
     * fragments.
     */
    private val viewModel: DuoViewModel by viewModels()

    private fun submitList(items: List<ViewItem>) {
        Log.d("TESTT", "size = ${items.size}")
        binding.recyclerView.adapter = DuoAdapter(items)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentDuoListBinding.inflate(inflater, container, false)
        // Registering before the `RecyclerView` is configured works because LiveData delivers only
        // once the view lifecycle is started, which happens after this method returns.
        viewModel.items.observe(viewLifecycleOwner, ::submitList)
        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }
        return _binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the fragment from holding the destroyed view hierarchy.
        _binding = null
    }
}
